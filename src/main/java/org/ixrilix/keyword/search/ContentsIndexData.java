package org.ixrilix.keyword.search;

/**
 * 그룹에 반영할 색인 변경 (ADD: IndexData, REMOVE: 문서 id)
 */
public class ContentsIndexData {

    public enum Type {
        ADD, REMOVE
    }

    private Type type;
    /**
     * The field is untyped, so readers must check type before casting data.
     */
    private Object data;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
