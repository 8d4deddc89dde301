package app.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintHelper;
import android.support.constraint.R;
import android.support.constraint.solver.widgets.Barrier;
import android.util.AttributeSet;
import android.view.View;

/**
 * Barrier whose settings live in a solver Barrier; type keeps the raw value while the config gets
 * the direction-resolved one.
 */
public class BarrierView extends ConstraintHelper {
    public int type;
    public int resolvedType;
    public Barrier config;

    @Override
    public void init(AttributeSet attrs) {
        super.init(attrs);
        config = new Barrier();
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ConstraintLayout_Layout);
            final int N = a.getIndexCount();
            for (int i = 0; i < N; i++) {
                int attr = a.getIndex(i);
                // Only the barrier direction and allows-gone attributes are read; all others are ignored.
                if (attr == R.styleable.ConstraintLayout_Layout_barrierDirection) {
                    setType(a.getInt(attr, 0));
                } else if (attr == R.styleable.ConstraintLayout_Layout_barrierAllowsGoneWidgets) {
                    config.setAllowsGoneWidget(a.getBoolean(attr, true));
                }
            }
        }
        // Assigned after every attribute has been applied and before validateParams() is called.
        mHelperWidget = config;
        validateParams();
    }
    public void setAllowsGoneWidget(boolean allowsGoneWidget) {
        config.setAllowsGoneWidget(allowsGoneWidget);
    }

    /**
     * Example: START becomes RIGHT in right-to-left layouts and LEFT otherwise, and other types pass
     * through unchanged. The config is created in init(), so calling this before init() would throw.
     */
    public void setType(int type) {
        this.type = type;
        resolvedType = type;

        boolean isRtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        // START and END resolve to LEFT or RIGHT depending on the layout direction
        if (isRtl) {
            if (type == android.support.constraint.Barrier.START) {
                resolvedType = Barrier.RIGHT;
            } else if (type == android.support.constraint.Barrier.END) {
                resolvedType = Barrier.LEFT;
            }
        } else {
            if (type == android.support.constraint.Barrier.START) {
                resolvedType = Barrier.LEFT;
            } else if (type == android.support.constraint.Barrier.END) {
                resolvedType = Barrier.RIGHT;
            }
        }
        config.setBarrierType(resolvedType);
    }

    public int getType() {
        return type;
    }


    public BarrierView(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

}
