/*
 * Callbacks for three events: delivering a FragListData, a button press with its OptionsFragment
 * and position, and a no-argument call when there are no button options.
 */
package com.bellera.app.top.uilayer.custom_view.txn_options.interfaces;

import com.bellera.app.top.uilayer.custom_view.txn_options.fragments.OptionsFragment;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.FragListData;

public interface TxnBtnUIListener {

    void onFragmentOptions(FragListData fragListData);

    void onBtnClicked(OptionsFragment optionsFragment, int position);

    void onNoBtnOptions();


}
