/*
 * Callback for action clicks, with or without an index, and for essay deletion by position.
 */
package com.fenbenex.bean;

public interface OnActionMoreClickListener {
    public void onActionClick(int clickType, int position, int index);

    public void onActionClick(int clickType, int position);

    public void deleteEssay(int position);
}
