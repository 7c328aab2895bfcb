/*
 * Holds the fixed attributes of one setting. It resolves the display name from a string resource
 * each time the name is asked for.
 */
package jp.co.velralio.isdk.appsite.kitting;

import android.content.Context;

class ImportSpecImpl implements ImportSpec {
    private String _preferenceId;
    private boolean _sucureFlag;
    private boolean _uniqueFlag;
    private int _itemNameId;
    private boolean _bynaryFlag;

    /**
     * The parameter order is ID, secure, unique, binary, name resource, while the factory table
     * lists the same values in that order.
     */
    public ImportSpecImpl(String preferenceId, boolean secureFlag, boolean uniqueFlag, boolean bynaryFlag, int itemNameId) {
        _preferenceId = preferenceId;
        _sucureFlag = secureFlag;
        _uniqueFlag = uniqueFlag;
        _bynaryFlag = bynaryFlag;
        _itemNameId = itemNameId;
    }

    @Override
    public String getPreferenceId() {
        return _preferenceId;
    }

    @Override
    public boolean getSecureFlag() {
        return _sucureFlag;
    }

    @Override
    public boolean getMachineUniqueFlag() {
        return _uniqueFlag;
    }

    @Override
    public boolean getBynaryFlag() {
        return _bynaryFlag;
    }

    @Override
    public String getItemName(Context context) {
        return context.getString(_itemNameId);
    }
}
