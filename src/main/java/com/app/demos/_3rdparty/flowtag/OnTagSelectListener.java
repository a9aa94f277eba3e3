package com.app.demos._3rdparty.flowtag;

import java.util.List;

/**
 * Told after each tap on a tag of a FlowTagLayout that selects tags.
 */
public interface OnTagSelectListener {

    /**
     * @param selectedList the positions of all tags now selected, in ascending order
     */
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
