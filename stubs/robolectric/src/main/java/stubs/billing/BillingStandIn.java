/*
 * Registers the stand-in for the Google Play billing service under Robolectric: binding the billing
 * service intent (action com.android.vending.billing.InAppBillingService.BIND, package com.android.vending)
 * resolves and connects to the unpaid binder (UnpaidBillingService.Binder).
 */
package stubs.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.UnpaidBillingService;

public final class BillingStandIn {
    private BillingStandIn() {
    }

    public static void install(Application app) {
        UnpaidBillingService.Binder binder = new UnpaidBillingService.Binder();
        Intent bind = new Intent(UnpaidBillingService.ACTION_BIND).setPackage(UnpaidBillingService.PACKAGE);
        ComponentName service = new ComponentName(UnpaidBillingService.PACKAGE, UnpaidBillingService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, binder);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = service.getPackageName();
        info.serviceInfo.name = service.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
    }
}
