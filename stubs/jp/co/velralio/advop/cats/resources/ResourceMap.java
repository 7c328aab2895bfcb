// Stand-in for the platform's resource type that keeps its fields in a map (HybridAppMngResult).
package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

public abstract class ResourceMap extends Resource {

    protected HashMap<String, Object> data;

    public ResourceMap(HashMap<String, Object> data) {
        this.data = data;
    }

    public abstract boolean isSticky();
}
