/*
 * Describes one transferable setting: its ID, its secure, unique and binary flags, and its
 * localized display name.
 */
package jp.co.velralio.isdk.appsite.kitting;

import android.content.Context;

public interface ImportSpec {
    public String getPreferenceId();
    public boolean getSecureFlag();
    public boolean getMachineUniqueFlag();
    public boolean getBynaryFlag();
    public String getItemName(Context context);
}
