/*
 * Checks that the system finds exactly one account-authenticator service in the app's package,
 * that its metadata declares the "app.jdb" account type, and that adding such an account yields an
 * intent for LoginActivity. The steps run in order: query the PackageManager, parse the service's
 * XML metadata, create and bind the service under Robolectric, grant the permission, then call
 * addAccount through the binder interface.
 */
package com.pelviria.jeffclub.services;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import com.pelviria.jeffclub.AppTest;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app declares the authenticator of its "app.jdb" accounts; adding one opens the sign-in screen. */
public class AuthenticatorTest extends AppTest {

    @Test
    public void systemFindsTheAppJdbAuthenticatorWhichOpensSignIn() throws Exception {
        Context context = BaseApplication.getContext();
        PackageManager pm = context.getPackageManager();
        // setPackage keeps services of other apps out of the query, so a count of one refers to
        // this app alone.
        Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(context.getPackageName());
        // Without GET_META_DATA the ServiceInfo has no meta-data, and loadXmlMetaData would find
        // nothing to load.
        List<ResolveInfo> found = pm.queryIntentServices(bind, PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        XmlResourceParser xml = found.get(0).serviceInfo.loadXmlMetaData(pm, "android.accounts.AccountAuthenticator");
        while (xml.getEventType() != XmlPullParser.START_TAG) xml.next();
        assertEquals("app.jdb", xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));

        // The class comes from the resolved manifest entry, so the test follows whichever service
        // the manifest declares.
        Class<?> service = Class.forName(found.get(0).serviceInfo.name);
        // Stub.asInterface gives the local binder object in the same process, so the calls below
        // go straight to the service.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(service.asSubclass(android.app.Service.class), bind).create().get().onBind(bind));
        // Granted before the binder call so that a permission check on it passes.
        shadowOf(BaseApplication.getInstance()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        Bundle[] result = new Bundle[1];
        // The result is read right after this call, so the authenticator has to answer through
        // onResult during the call; onError is ignored, which would leave result[0] null and end
        // the test with a NullPointerException.
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) { result[0] = value; }
            @Override public void onRequestContinued() { }
            @Override public void onError(int errorCode, String errorMessage) { }
        }, "app.jdb", null, null, new Bundle());

        Intent signIn = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
    }
}
