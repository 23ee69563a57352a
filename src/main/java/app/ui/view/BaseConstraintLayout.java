/*
 * Abstract ConstraintLayout base that also implements ViewCallback. It exposes DEFAULT_MODE, which
 * is set to 0 in a static initializer.
 */
package app.ui.view;

import app.core.ViewCallback;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class BaseConstraintLayout extends ConstraintLayout implements ViewCallback {

    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    protected BaseConstraintLayout() {
        super(null, null);
    }
}
