package in.sollevo.ce;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.InsetDrawable;
import android.support.v7.widget.DividerItemDecoration;

// The theme's list divider between rows, inset by offset pixels on the left.
public class MyDividerItemDecoration extends DividerItemDecoration {
    public MyDividerItemDecoration(Context context, int orientation, int offset) {
        super(context, orientation);
        TypedArray divider = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        setDrawable(new InsetDrawable(divider.getDrawable(0), offset, 0, 0, 0));
        divider.recycle();
    }
}
