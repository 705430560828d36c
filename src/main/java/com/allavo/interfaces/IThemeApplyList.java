package com.allavo.interfaces;

import java.util.List;

/**
 * An interface for a class that needs to hold a list of "theme appliers" and returns it
 */
public interface IThemeApplyList {
    /**
     * gets the list of {@link OnThemeApply}
     *
     * @return list of {@link OnThemeApply}
     */
    List<OnThemeApply> getThemeAppliers();
}
