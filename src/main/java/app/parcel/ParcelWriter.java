/*
 * Reads and writes a Parcel as a run of fields, each led by an eight-byte header holding the
 * field's total size and its id. Writing calls i for each new field, which back-fills the size of
 * the previous one; reading calls e to skip through headers to the wanted id; a opens a nested
 * writer starting at the parcel's current position.
 */
package app.parcel;

import util.EditTextUtil;

import android.os.Parcel;
import android.util.SparseIntArray;

import r.e_2;

public final class ParcelWriter extends a_2 {
    public final int endPosition;
    public int currentField = -1;
    public int currentValue = -1;
    public final String indent;
    public final Parcel parcel;
    public int position;
    /**
     * Maps each written field id to its header offset so i can return and fill in the size.
     */
    public final SparseIntArray offsets = new SparseIntArray();
    public final int startPosition;

    public ParcelWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new e_2(0), new e_2(0), new e_2(0));
    }


    public ParcelWriter(Parcel parcel, int startPosition, int endPosition, String indent, e_2 firstMap, e_2 secondMap, e_2 thirdMap) {
        super(firstMap, secondMap, thirdMap);
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.position = startPosition;
        this.indent = indent;
    }

    @Override
    public final ParcelWriter a() {

        Parcel parcel = this.parcel;
        int position = parcel.dataPosition();
        int dataSize = this.position;
        // If nothing has been read yet, the child is bounded by the parent's end instead of its
        // cursor.
        if (dataSize == this.startPosition) {
            dataSize = this.endPosition;
        }
        return new ParcelWriter(parcel, position, dataSize, EditTextUtil.appendIndent(new StringBuilder(), this.indent, "  "), a, this.b, this.c);
    }


    @Override
    public final boolean e(int i) {
        boolean found = false;
        while (this.position < this.endPosition) {
            int current = this.currentValue;
            if (current == i) {
                return true;
            }
            // Fields are written in ascending id order, so an id above the wanted one ends the
            // scan. The initial -1 never stops the scan.
            if (current > i) {
                break;
            }
            Parcel parcel = this.parcel;
            // Reads size then id from the header; because the size includes the header itself,
            // adding it reaches the next header.
            parcel.setDataPosition(this.position);
            int readInt = parcel.readInt();
            this.currentValue = parcel.readInt();
            this.position += readInt;
        }
        if (this.currentValue == i) {
            found = true;
        }
        return found;
    }


    @Override
    public final void i(int i) {
        // Write the size of the previous field into its header before starting a new one
        if (this.currentField >= 0) {
            SparseIntArray sparseIntArray = this.offsets;
            int headerPosition = sparseIntArray.get(this.currentField);
            Parcel parcel = this.parcel;
            int dataPosition = parcel.dataPosition();
            parcel.setDataPosition(headerPosition);
            // Example: a header at 100 followed by 12 data bytes puts dataPosition at 120, so 20
            // is stored, which e adds to reach 120.
            parcel.writeInt(dataPosition - headerPosition);
            parcel.setDataPosition(dataPosition);
        }
        this.currentField = i;
        SparseIntArray sparseIntArray2 = this.offsets;
        Parcel parcel2 = this.parcel;
        sparseIntArray2.put(i, parcel2.dataPosition());
        // Zero is a placeholder size, filled in when the next field starts.
        parcel2.writeInt(0);
        parcel2.writeInt(i);
    }
}
