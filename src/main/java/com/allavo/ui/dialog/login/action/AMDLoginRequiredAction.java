/*
 * Serves as the base for login-gated actions that carry any pending item, not only content items.
 * By default it admits Facebook, nicknamed-guest and native users. Subclasses must supply
 * commenceAction and can read the item through getItem.
 */
package com.allavo.ui.dialog.login.action;

import com.allavo.enums.UserTypeEnum;
import com.allavo.model.pending.AMDBasePendingItem;

public abstract class AMDLoginRequiredAction<T extends AMDBasePendingItem> extends AMDLoginAction {
    private final T item;

    public AMDLoginRequiredAction(boolean isHideNickname, String reason, T item) {
        super(isHideNickname, reason);
        this.item = item;
    }

    protected boolean isInUserTypeAllowedGroup(UserTypeEnum type) {
        boolean retVal = false;
        if(type.equals(UserTypeEnum.FACEBOOK)||
                type.equals(UserTypeEnum.NICKNAMED_GUEST)||
                type.equals(UserTypeEnum.NATIVE)){
            retVal=true;
        }
        return retVal;
    }


    /**
     * Redeclaring commenceAction as abstract removes the inherited no-op, forcing every subclass
     * to implement it.
     */
    public abstract void commenceAction();

    public T getItem() {
        return item;
    }
}
