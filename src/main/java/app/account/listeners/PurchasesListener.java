package app.account.listeners;

import cz.teldario.ltaudiobookplayer.ui.account.AccountDetailFragment;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class PurchasesListener {
    public final AccountDetailFragment fragment;

    public PurchasesListener(AccountDetailFragment fragment) {
        this.fragment = fragment;
    }

    public final void onPurchasesUpdated(d.a.a.a.g_2 result, List java2KtList) {
        AccountDetailFragment this$0 = fragment;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(result, "result");
        Intrinsics.checkNotNullParameter(java2KtList, "purchases");

        int flag = AccountDetailFragment.NO_FLAG;
        if (result.a_4 == 0) {
            this$0.handlePurchases(java2KtList);
        }
    }
}
