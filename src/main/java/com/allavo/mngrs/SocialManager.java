package com.allavo.mngrs;

import com.allavo.R;
import com.allavo.ui.widget.AMDButtonView;

public class SocialManager {
	/**
	 * Always clears the selected state; the text changes only when it is longer than one
	 * character.
	 */
	public static void unselectLike(AMDButtonView iconImage) {
		iconImage.setSelected(false);
		if(iconImage.getText().length()>1){// if not icon string - change, otherwise - do not
			iconImage.setTextNoChange(R.string.amd_icon_like);
		}
	}

	/**
	 * The selected state pairs with the unlike icon string, and the unselected state with the like
	 * string.
	 */
	public static void selectLike(AMDButtonView iconImage) {
		iconImage.setSelected(true);
		if(iconImage.getText().length()>1){// if not icon string - change, otherwise - do not
			iconImage.setTextNoChange(R.string.amd_icon_unlike);
		}
	}
}
