/*
 * Serves as the base for actions that upload a content pending item. Facebook, nicknamed-guest and
 * native users may proceed; any other type gets the login dialog through AMDLoginAction.
 * commenceAction hands AMDNetworkService a Runnable that calls startActionUploadEntity with the
 * item and isCreationNeeded(), which subclasses may override.
 */
package com.allavo.ui.dialog.login.action;

import com.allavo.enums.UserTypeEnum;
import com.allavo.model.pending.AMDContentPendingItem;
import com.allavo.service.AMDNetworkService;
import com.allavo.service.AMDNetworkShortOperationsService;

public abstract class AMDCreateContentAction<T extends AMDContentPendingItem> extends AMDLoginAction {
    private final T item;

    public AMDCreateContentAction(boolean isHideNickname, String reason, T item) {
        super(isHideNickname,reason);
        this.item = item;
    }

    @Override
    protected boolean isInUserTypeAllowedGroup(UserTypeEnum type) {
        boolean retVal = false;
        // type.equals is called on the argument, so a null user type throws NullPointerException.
        if(type.equals(UserTypeEnum.FACEBOOK)||
                type.equals(UserTypeEnum.NICKNAMED_GUEST)||
                type.equals(UserTypeEnum.NATIVE)){
            retVal=true;
        }
        return retVal;
    }

    @Override
    public void commenceAction() {
        AMDNetworkService.doNetworkCommunication(new Runnable() {
            @Override
            public void run() {
                AMDNetworkShortOperationsService.startActionUploadEntity(getItem(),isCreationNeeded());
            }
        });
    }

    public T getItem() {
        return item;
    }

    /**
     * Defaults to true; an action that only sends existing content overrides this to false.
     */
    public boolean isCreationNeeded(){
        return true;
    }
}
