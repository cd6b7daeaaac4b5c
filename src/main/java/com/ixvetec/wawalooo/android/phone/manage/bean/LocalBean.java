/*
 * Holds one selectable place, as a display name and an id, for location lists. Identity rests on
 * the id alone: two beans with the same id and different names are equal and collide in hash-based
 * collections. toString yields the name for display.
 */
package com.ixvetec.wawalooo.android.phone.manage.bean;

public class LocalBean {
    /**
     * 地址
     */
    private String localtion;
    private String localtion_id;

    public String getLocaltion() {
        return localtion;
    }

    public void setLocaltion(String localtion) {
        this.localtion = localtion;
    }

    public String getLocaltion_id() {
        return localtion_id;
    }

    public void setLocaltion_id(String localtion_id) {
        this.localtion_id = localtion_id;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only localtion_id. A null id hashes to 31, otherwise the
        // result is 31 + id.hashCode().
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((localtion_id == null) ? 0 : localtion_id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LocalBean other = (LocalBean) obj;
        if (localtion_id == null) {
            if (other.localtion_id != null)
                return false;
        } else if (!localtion_id.equals(other.localtion_id))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return localtion;
    }

}
