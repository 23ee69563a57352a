/*
 * Models a layout widget's anchor that links to at most one target anchor, while each target keeps
 * the set of anchors pointing at it as its dependents. connectTo checks compatibility through
 * isValidConnection unless forced, records the link on both sides and stores the default and gone
 * margins. reset undoes the link and restores the defaults. getResolvedMargin chooses a margin
 * from the owner's and the target's g0 values, and notifyDependents hands each dependent's owner
 * on.
 */
package constraint.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class ConstraintAnchor {
    public u.f_2 solverVariable;

    public final ConstraintAnchor getAnchor() {
        int i = this.type;
        int c = u.e_2.c(i);
        w.d_2 constraintWidget = this.owner;
        switch (c) {
            case 0:
            case 5:
            case 6:
            case 7:
            case 8:
                return null;
            case 1:
                return constraintWidget.K;
            case 2:
                return constraintWidget.L;
            case 3:
                return constraintWidget.I;
            case 4:
                return constraintWidget.J;
            default:
                throw new AssertionError(D0.j.x(i));
        }
    }

    public final boolean hasConnectedDependent() {
        HashSet hashSet = this.dependents;
        if (hashSet == null) {
            return false;
        }
        Iterator it = hashSet.iterator();
        while (it.hasNext()) {
            // The result is true as soon as any dependent's getAnchor result has a target, and
            // false for a null or empty set.
            if (((ConstraintAnchor) it.next()).getAnchor().isConnected()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isConnected() {
        return this.target != null;
    }

    public final boolean isValidConnection(ConstraintAnchor constraintAnchor) {
        if (constraintAnchor == null) {
            return false;
        }
        int i = this.type;
        w.d_2 constraintWidget = constraintAnchor.owner;
        int i2 = constraintAnchor.type;
        // Anchors of the same type always match, except type 6, which also needs E set on both
        // owners.
        if (i2 == i) {
            return i != 6 || (constraintWidget.E && this.owner.E);
        }
        switch (u.e_2.c(i)) {
            case 0:
            case 7:
            case 8:
                return false;
            case 1:
            case 3:
                // Cases 1 and 3 accept types 2 or 4, and also type 8 when the other owner is a
                // w.h_2.
                boolean z = i2 == 2 || i2 == 4;
                if (constraintWidget instanceof w.h_2) {
                    if (!z && i2 != 8) {
                        return false;
                    }
                } else if (!z) {
                    return false;
                }
                return true;
            case 2:
            case 4:
                // Cases 2 and 4 mirror this with types 3 or 5, plus type 9 for a w.h_2 owner.
                boolean z2 = i2 == 3 || i2 == 5;
                if (constraintWidget instanceof w.h_2) {
                    if (!z2 && i2 != 9) {
                        return false;
                    }
                } else if (!z2) {
                    return false;
                }
                return true;
            case 5:
                return (i2 == 2 || i2 == 4) ? false : true;
            case 6:
                return (i2 == 6 || i2 == 8 || i2 == 9) ? false : true;
            default:
                throw new AssertionError(D0.j.x(i));
        }
    }

    public final void reset() {
        ConstraintAnchor constraintAnchor = this.target;
        HashSet hashSet;
        // This anchor leaves the old target's dependents first. A set that becomes empty goes back
        // to null, which matches the lazy creation in connectTo.
        if (constraintAnchor != null && (hashSet = constraintAnchor.dependents) != null) {
            hashSet.remove(this);
            if (this.target.dependents.size() == 0) {
                this.target.dependents = null;
            }
        }
        // This anchor's own dependents set is dropped, but those anchors still hold this one as
        // their target.
        this.dependents = null;
        this.target = null;
        this.defaultMargin = 0;
        // Integer.MIN_VALUE means no gone margin, and getResolvedMargin checks for that value.
        this.goneMargin = Integer.MIN_VALUE;
        this.hasMargin = false;
        this.margin = 0;
    }

    @Override
    public final String toString() {
        return this.owner.h0 + ":" + D0.j.x(this.type);
    }
    public HashSet dependents = null;
    public int defaultMargin = 0;
    public int goneMargin = Integer.MIN_VALUE;
    public int margin = 0;
    public boolean hasMargin = false;
    public final w.d_2 owner;
    public final int type;
    public ConstraintAnchor target;

    public ConstraintAnchor(w.d_2 constraintWidget, int i) {
        this.owner = constraintWidget;
        this.type = i;
    }

    public final void connect(ConstraintAnchor constraintAnchor, int i) {
        // A plain connect sets no gone margin and does not force the link, so an incompatible
        // target is refused without any error.
        connectTo(constraintAnchor, i, Integer.MIN_VALUE, false);
    }

    public final boolean connectTo(ConstraintAnchor constraintAnchor, int i, int i2, boolean z) {
        // A null target disconnects through reset and still reports success.
        if (constraintAnchor == null) {
            reset();
            return true;
        }
        // Passing z as true skips the compatibility check entirely.
        if (!z && !isValidConnection(constraintAnchor)) {
            return false;
        }
        this.target = constraintAnchor;
        // Dependents sets are created lazily, on the first connection to a given target.
        if (constraintAnchor.dependents == null) {
            constraintAnchor.dependents = new HashSet();
        }
        HashSet<ConstraintAnchor> hashSet = this.target.dependents;
        if (hashSet != null) {
            hashSet.add(this);
        }
        // Only the two connection margins change here. margin and hasMargin keep whatever
        // setMargin last stored.
        this.defaultMargin = i;
        this.goneMargin = i2;
        return true;
    }

    public final void createSolverVariable() {
        u.f_2 solverVariable = this.solverVariable;
        // The first call allocates a u.f_2. Later calls keep the same instance and call its c()
        // instead of replacing it.
        if (solverVariable == null) {
            this.solverVariable = new u.f_2(1);
        } else {
            solverVariable.c();
        }
    }

    public final void notifyDependents(int i, ArrayList arrayList, x.m_2 group) {
        HashSet hashSet = this.dependents;
        if (hashSet != null) {
            Iterator it2 = hashSet.iterator();
            while (it2.hasNext()) {
                // Each dependent's owner is passed to x.g_2.b with the same i, list and group.
                x.g_2.b(((ConstraintAnchor) it2.next()).owner, i, arrayList, group);
            }
        }
    }

    public final int getMargin() {
        // margin is reported only after setMargin has been called, and reset clears hasMargin so
        // this returns 0 again.
        if (this.hasMargin) {
            return this.margin;
        }
        return 0;
    }

    // Uses the gone margin when one is set and the target's owner is gone (visibility 8)
    public final int getResolvedMargin() {
        // An owner whose g0 is 8 gives 0, and this check comes before any gone margin.
        if (this.owner.g0 == 8) {
            return 0;
        }
        int i = this.goneMargin;
        // For example, defaultMargin 16 with goneMargin 4 gives 4 when the target's owner has g0
        // 8, and 16 otherwise. With goneMargin at MIN_VALUE the result is 16 either way.
        if (i != Integer.MIN_VALUE) {
            ConstraintAnchor constraintAnchor = this.target;
            if (constraintAnchor != null && constraintAnchor.owner.g0 == 8) {
                return i;
            }
        }
        return this.defaultMargin;
    }

    public final void setMargin(int i) {
        this.margin = i;
        this.hasMargin = true;
    }
}
