package app.account.listeners;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;

import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.account.AccountDetailFragment;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class BillingPurchaseListener {
    public final AccountDetailFragment fragment;
    public final FragmentActivity activity;

    public BillingPurchaseListener(AccountDetailFragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    public final void launchBillingFlow(d.a.a.a.g_2 result, List detailsList) {
        AccountDetailFragment this$0 = this.fragment;
        FragmentActivity f = this.activity;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(f, "$it");
        Intrinsics.checkNotNullParameter(result, "result");
        int responseBillingCode = result.a_4;
        if (responseBillingCode == 0) {
            if (detailsList != null && !detailsList.isEmpty()) {
                // launch flow for the first returned SKU
                SkuDetails selectedSKU = (SkuDetails) detailsList.get(0);

                ArrayList skuDetailsList = new ArrayList();
                skuDetailsList.add(selectedSKU);
                if (skuDetailsList.isEmpty()) {
                    throw new IllegalArgumentException("Details of the products must be provided.");
                }
                if (skuDetailsList.contains(null)) {
                    throw new IllegalArgumentException("SKU cannot be null.");
                }
                if (skuDetailsList.size() > 1) {
                    SkuDetails firstDetails = (SkuDetails) skuDetailsList.get(0);
                    String firstType = firstDetails.a();
                    int size = skuDetailsList.size();
                    for (int i = 0; i < size; i++) {
                        SkuDetails otherDetails = (SkuDetails) skuDetailsList.get(i);
                        if (!firstType.equals("play_pass_subs") && !otherDetails.a().equals("play_pass_subs")
                                && !firstType.equals(otherDetails.a())) {
                            throw new IllegalArgumentException("SKUs should have the same type.");
                        }
                    }
                    String firstPackage = firstDetails.b();
                    int packageCheckSize = skuDetailsList.size();
                    for (int i = 0; i < packageCheckSize; i++) {
                        SkuDetails otherDetails = (SkuDetails) skuDetailsList.get(i);
                        if (!firstType.equals("play_pass_subs") && !otherDetails.a().equals("play_pass_subs")
                                && !firstPackage.equals(otherDetails.b())) {
                            throw new IllegalArgumentException("All SKUs must have the same package name.");
                        }
                    }
                }
                d.a.a.a.f_2 flowParams = new d.a.a.a.f_2();
                flowParams.a = !((SkuDetails) skuDetailsList.get(0)).b().isEmpty();
                flowParams.b = null;
                flowParams.d = null;
                flowParams.c = null;
                flowParams.e = 0;
                flowParams.g = new ArrayList(skuDetailsList);
                flowParams.h = false;
                d.c.a.b.f.g.h_2 emptyProducts = d.c.a.b.f.g.s.h;
                flowParams.f = d.c.a.b.f.g.b_2.i;
                Intrinsics.checkNotNullExpressionValue(flowParams, "newBuilder()\n           \u2026                 .build()");

                // launch billing flow
                Activity it = f;
                d.a.a.a.g_2 responseCode = null;
                if (fragment.billingClient != null) {
                    d.a.a.a.c_2 billingClient = (d.a.a.a.c_2) fragment.billingClient;
                    if (!billingClient.c()) {
                        responseCode = d.a.a.a.n.l;
                        billingClient.e(responseCode);
                    } else {
                        ArrayList skulist = new ArrayList();
                        skulist.addAll(flowParams.g);
                        d.c.a.b.f.g.s productDetailsList = flowParams.f;
                        Iterator skuIterator = skulist.iterator();
                        SkuDetails firstSku = (SkuDetails) (skuIterator.hasNext() ? skuIterator.next() : null);
                        Iterator productIterator = productDetailsList.iterator();
                        d.a.a.a.e_2 firstProductDetails = (d.a.a.a.e_2) (productIterator.hasNext() ? productIterator.next() : null);
                        Objects.requireNonNull(firstSku);
                        String skuSkuId = firstSku.b.optString("productId");
                        String skuType = firstSku.a();
                        if (skuType.equals("subs") && !billingClient.h) {
                            d.c.a.b.f.g.i_2.f("BillingClient", "Current client doesn't support subscriptions.");
                            responseCode = d.a.a.a.n.n;
                            billingClient.e(responseCode);
                        } else {
                            boolean extraParams = flowParams.h || flowParams.b != null || flowParams.d != null || flowParams.e != 0 || flowParams.a;
                            if (extraParams && !billingClient.j) {
                                d.c.a.b.f.g.i_2.f("BillingClient", "Current client doesn't support extra params for buy intent.");
                                responseCode = d.a.a.a.n.h;
                                billingClient.e(responseCode);
                            } else if (skulist.size() > 1 && !billingClient.o) {
                                d.c.a.b.f.g.i_2.f("BillingClient", "Current client doesn't support multi-item purchases.");
                                responseCode = d.a.a.a.n.o;
                                billingClient.e(responseCode);
                            } else if (!productDetailsList.isEmpty() && !billingClient.p) {
                                d.c.a.b.f.g.i_2.f("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                                responseCode = d.a.a.a.n.q;
                                billingClient.e(responseCode);
                            } else if (billingClient.r && !billingClient.j) {
                                d.c.a.b.f.g.i_2.f("BillingClient", "Current client doesn't support alternative billing.");
                                responseCode = d.a.a.a.n.r;
                                billingClient.e(responseCode);
                            } else {
                                Callable callable = null;
                                Handler handler = null;
                                if (billingClient.j) {
                                    boolean isPendingPurchasesSupported = billingClient.k;
                                    boolean isPrepaidPendingPurchaseSupported = billingClient.q;
                                    String playBillingLibraryVersion = billingClient.b;
                                    int apiVersion = d.c.a.b.f.g.i_2.a;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("playBillingLibraryVersion", playBillingLibraryVersion);
                                    if (flowParams.e != 0) {
                                        bundle.putInt("prorationMode", flowParams.e);
                                    }

                                    if (!TextUtils.isEmpty(flowParams.b)) {
                                        bundle.putString("accountId", flowParams.b);
                                    }

                                    if (!TextUtils.isEmpty(flowParams.d)) {
                                        bundle.putString("obfuscatedProfileId", flowParams.d);
                                    }

                                    if (flowParams.h) {
                                        bundle.putBoolean("vr", true);
                                    }

                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                                    }

                                    if (!TextUtils.isEmpty(flowParams.c)) {
                                        bundle.putString("oldSkuPurchaseToken", flowParams.c);
                                    }

                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("oldSkuPurchaseId", null);
                                    }

                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("paymentsPurchaseParams", null);
                                    }

                                    if (isPendingPurchasesSupported && isPrepaidPendingPurchaseSupported) {
                                        bundle.putBoolean("enablePendingPurchases", true);
                                    }

                                    if (billingClient.r) {
                                        bundle.putBoolean("enableAlternativeBilling", true);
                                    }

                                    ArrayList additionalSkuList;
                                    ArrayList skuTypesList;
                                    if (!skulist.isEmpty()) {
                                        ArrayList skuTokenList = new ArrayList();
                                        ArrayList offerTokenList = new ArrayList();
                                        ArrayList offerIdList = new ArrayList();
                                        ArrayList offerTypeList = new ArrayList();
                                        ArrayList serializedDocidList = new ArrayList();
                                        boolean hasOfferToken = false;
                                        boolean hasOfferId = false;
                                        boolean hasOfferType = false;
                                        boolean hasSerializedDocid = false;

                                        for (Object skuObject : skulist) {
                                            SkuDetails skuDetails = (SkuDetails) skuObject;
                                            if (!skuDetails.b.optString("skuDetailsToken").isEmpty()) {
                                                skuTokenList.add(skuDetails.b.optString("skuDetailsToken"));
                                            }

                                            String offerToken = skuDetails.b.optString("offerIdToken");
                                            if (offerToken.isEmpty()) {
                                                offerToken = skuDetails.b.optString("offer_id_token");
                                            }

                                            String offerId = skuDetails.b.optString("offer_id");
                                            Integer offerTypeValue = skuDetails.b.optInt("offer_type");
                                            String serializedDocid = skuDetails.b.optString("serializedDocid");
                                            offerTokenList.add(offerToken);
                                            hasOfferToken |= !TextUtils.isEmpty(offerToken);
                                            offerIdList.add(offerId);
                                            hasOfferId |= !TextUtils.isEmpty(offerId);
                                            offerTypeList.add(offerTypeValue);
                                            hasOfferType |= offerTypeValue != 0;
                                            hasSerializedDocid |= !TextUtils.isEmpty(serializedDocid);
                                            serializedDocidList.add(serializedDocid);
                                        }

                                        if (!skuTokenList.isEmpty()) {
                                            bundle.putStringArrayList("skuDetailsTokens", skuTokenList);
                                        }

                                        if (hasOfferToken) {
                                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokenList);
                                        }

                                        if (hasOfferId) {
                                            bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIdList);
                                        }

                                        if (hasOfferType) {
                                            bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypeList);
                                        }

                                        if (hasSerializedDocid) {
                                            bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocidList);
                                        }

                                        if (skulist.size() > 1) {
                                            additionalSkuList = new ArrayList(skulist.size() - 1);
                                            skuTypesList = new ArrayList(skulist.size() - 1);

                                            for (int i = 1; i < skulist.size(); ++i) {
                                                additionalSkuList.add(((SkuDetails) skulist.get(i)).b.optString("productId"));
                                                skuTypesList.add(((SkuDetails) skulist.get(i)).a());
                                            }

                                            bundle.putStringArrayList("additionalSkus", additionalSkuList);
                                            bundle.putStringArrayList("additionalSkuTypes", skuTypesList);
                                        }
                                    } else {
                                        additionalSkuList = new ArrayList(productDetailsList.size() - 1);
                                        skuTypesList = new ArrayList(productDetailsList.size() - 1);
                                        ArrayList productDetailsToken = new ArrayList();
                                        ArrayList offerToken = new ArrayList();
                                        if (productDetailsList.size() > 0) {
                                            d.a.a.a.e_2 firstProductDetailsParams = (d.a.a.a.e_2) productDetailsList.get(0);
                                            throw null;
                                        }

                                        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerToken);
                                        if (!productDetailsToken.isEmpty()) {
                                            bundle.putStringArrayList("skuDetailsTokens", productDetailsToken);
                                        }
                                        if (!additionalSkuList.isEmpty()) {
                                            bundle.putStringArrayList("additionalSkus", additionalSkuList);
                                            bundle.putStringArrayList("additionalSkuTypes", skuTypesList);
                                        }
                                    }

                                    if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.m) {
                                        responseCode = d.a.a.a.n.p;
                                        billingClient.e(responseCode);
                                    } else {
                                        boolean api = false;
                                        if (!TextUtils.isEmpty(firstSku.b())) {
                                            bundle.putString("skuPackageName", firstSku.b());
                                            api = true;
                                        } else if (firstProductDetails != null) {
                                            throw null;
                                        }

                                        if (!TextUtils.isEmpty(null)) {
                                            bundle.putString("accountName", null);
                                        }

                                        Intent intent = it.getIntent();
                                        if (intent == null) {
                                            d.c.a.b.f.g.i_2.f("BillingClient", "Activity's intent is null.");
                                        } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                                            String proxyPackageName = intent.getStringExtra("PROXY_PACKAGE");
                                            bundle.putString("proxyPackage", proxyPackageName);

                                            try {
                                                PackageInfo pInfo = billingClient.e.getPackageManager().getPackageInfo(proxyPackageName, 0);
                                                String versionName = pInfo.versionName;
                                                bundle.putString("proxyPackageVersion", versionName);
                                            } catch (PackageManager.NameNotFoundException notFound) {
                                                bundle.putString("proxyPackageVersion", "package not found");
                                            }
                                        }

                                        int offerTokenLength;
                                        if (billingClient.p && !productDetailsList.isEmpty()) {
                                            offerTokenLength = 17;
                                        } else if (billingClient.n_2 && api) {
                                            offerTokenLength = 15;
                                        } else if (billingClient.k) {
                                            offerTokenLength = 9;
                                        } else if (flowParams.h) {
                                            offerTokenLength = 7;
                                        } else {
                                            offerTokenLength = 6;
                                        }

                                        Callable intentCallable = new d.a.a.a.s(billingClient, offerTokenLength, skuSkuId, skuType, flowParams, bundle);
                                        callable = intentCallable;
                                        handler = billingClient.c;
                                    }
                                } else {
                                    Callable legacyCallable = new d.a.a.a.u(billingClient, skuSkuId, skuType);
                                    callable = legacyCallable;
                                    handler = billingClient.c;
                                }

                                // no callable when the offer token list is not supported
                                if (callable != null) {
                                    Future future = billingClient.h(callable, 5000L, null, handler);

                                    try {
                                        Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                        int buyResponseCode = d.c.a.b.f.g.i_2.a(buyIntentBundle, "BillingClient");
                                        String debugMessage = d.c.a.b.f.g.i_2.d(buyIntentBundle, "BillingClient");
                                        if (buyResponseCode != 0) {
                                            d.c.a.b.f.g.i_2.f("BillingClient", "Unable to buy item, Error response code: " + buyResponseCode);
                                            responseCode = new d.a.a.a.g_2();
                                            responseCode.a_4 = buyResponseCode;
                                            responseCode.b = debugMessage;
                                            billingClient.e(responseCode);
                                        } else {
                                            Intent intent = new Intent(it, ProxyBillingActivity.class);
                                            PendingIntent intentAsPendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                                            intent.putExtra("BUY_INTENT", intentAsPendingIntent);
                                            it.startActivity(intent);
                                            responseCode = d.a.a.a.n.k;
                                        }
                                    } catch (TimeoutException | CancellationException timeout) {
                                        d.c.a.b.f.g.i_2.g("BillingClient", "Time out while launching billing flow. Try to reconnect", timeout);
                                        responseCode = d.a.a.a.n.m;
                                        billingClient.e(responseCode);
                                    } catch (Exception failure) {
                                        d.c.a.b.f.g.i_2.g("BillingClient", "Exception while launching billing flow. Try to reconnect", failure);
                                        responseCode = d.a.a.a.n.l;
                                        billingClient.e(responseCode);
                                    }
                                }
                            }
                        }
                    }
                }

                Log.d("AccountDetailFragment", Intrinsics.stringPlus("responseBillingCode ", responseCode));
            }
        } else {
            if (fragment.billingClient != null) {
                d.a.a.a.b_2 billingClient = fragment.billingClient;
                billingClient.a();
            }
            fragment.billingClient = null;
            String title = fragment.getString(R.string.billing_response_title);
            Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.billing_response_title)");
            String message = fragment.getString(R.string.billing_response_error);
            Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.billing_response_error)");
            fragment.showMessageDialog(title, message);
        }
    }
}
