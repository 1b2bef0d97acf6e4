package com.gensee.ui.sitemanage.entity;

/**
 * A row of the live or VOD list. Rows are the same item when their ids are equal.
 */
public class ItemEntity extends BaseEntity {
    private String id;
    private String code;
    private int random;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getRandom() {
        return random;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return id != null && id.equals(((ItemEntity) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
