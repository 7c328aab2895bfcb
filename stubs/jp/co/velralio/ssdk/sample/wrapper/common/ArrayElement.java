// Stand-in for the SDK wrapper's view over a JSON array of objects, one element per object.
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ArrayElement<T> implements Iterable<T> {

    private final List<Map<String, Object>> list;

    protected ArrayElement(List<Map<String, Object>> list) {
        this.list = list;
    }

    protected abstract T createElement(Map<String, Object> map);

    @Override
    public Iterator<T> iterator() {
        List<T> elements = new ArrayList<T>();
        for (Map<String, Object> map : list) {
            elements.add(createElement(map));
        }
        return elements.iterator();
    }
}
