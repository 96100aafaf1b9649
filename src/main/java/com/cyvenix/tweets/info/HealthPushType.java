package com.cyvenix.tweets.info;

/**
 * Holds a class id, a selection string and a name, with value equality decided by name and id
 * only.
 */
public class HealthPushType {
    private static final long serialVersionUID = 1L;

    public Integer classid;

    public String isselect;
    public String arname;

    /**
     * getId and setId read and write classid, so the bean property id maps to that field.
     */
    public Integer getId() {
        return classid;
    }

    public void setId(Integer id) {
        this.classid = id;
    }


    public String getIsselect() {
        return isselect;
    }

    public void setIsselect(String isselect) {
        this.isselect = isselect;
    }

    public String getArname() {
        return arname;
    }

    public void setArname(String arname) {
        this.arname = arname;
    }

    @Override
    public int hashCode() {
        // Combines name and then id with the multiplier 31, counting a null field as 0. isselect
        // is left out so that equal objects always share a hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((arname == null) ? 0 : arname.hashCode());
        result = prime * result + ((classid == null) ? 0 : classid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Requires exactly the same runtime class, so a subclass instance never equals a
        // HealthPushType. Two nulls in the same field count as equal, and isselect is ignored.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        HealthPushType other = (HealthPushType) obj;
        if (arname == null) {
            if (other.arname != null)
                return false;
        } else if (!arname.equals(other.arname))
            return false;
        if (classid == null) {
            if (other.classid != null)
                return false;
        } else if (!classid.equals(other.classid))
            return false;
        return true;
    }
}
