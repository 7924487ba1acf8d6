package org.prinevex.android.crosswalkdemo.utill;

/**
 * A spinner entry: the spinner shows the label, the printer takes the model constant.
 */
public class SpnModelsItem {
    private String label;
    private int modelConstant;

    public SpnModelsItem(String label, int modelConstant) {
        this.label = label;
        this.modelConstant = modelConstant;
    }

    public int getModelConstant() {
        return modelConstant;
    }

    @Override
    public String toString() {
        return label;
    }
}
