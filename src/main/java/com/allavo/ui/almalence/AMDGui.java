/*
 * Camera GUI whose only change is returning amd_almalence_layout as its layout.
 */
package com.allavo.ui.almalence;

import com.almalence.opencam.ui.AlmalenceGUI;
import com.allavo.R;

public class AMDGui extends AlmalenceGUI {
  @Override
  public int getLayoutId() {
    return R.layout.amd_almalence_layout;
  }
}
