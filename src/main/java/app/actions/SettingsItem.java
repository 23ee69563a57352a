/*
 * Immutable value describing one settings entry by id, icon resource and label. Its equality,
 * hashing and text form are all built from these three fields.
 */
package app.actions;

public final class SettingsItem {
    public final int iconRes;
    public final int id;
    public final String label;

    public SettingsItem(int id, int iconRes, String label) {
        this.id = id;
        this.label = label;
        this.iconRes = iconRes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SettingsItem)) {
            return false;
        }
        SettingsItem otherItem = (SettingsItem) other;

        if (this.id != otherItem.id) return false;
        // label must be non-null, because both equals and hashCode call methods on it.
        if (!this.label.equals(otherItem.label)) return false;
        if (this.iconRes != otherItem.iconRes) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in the same order as equals. For example, id 2, label hash 5 and
        // icon 7 give ((2*31)+5)*31+7 = 2084.
        return ((this.id * 31) + this.label.hashCode()) * 31 + this.iconRes;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("SettingsItem(id=");

        builder.append(this.id);
        builder.append(", label=");
        builder.append(this.label);
        builder.append(", iconRes=");

        return builder.append(this.iconRes).append(")").toString();
    }
}
