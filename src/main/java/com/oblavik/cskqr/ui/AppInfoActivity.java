/*
 * Shows details of the installed package named by the "package" intent extra. It first reads basic
 * info for the title, then fills preference summaries with the package name, version name and
 * code, first install time, certificate MD5 lines, certificate subject, and source and data
 * directories. The launch and uninstall preferences get click listeners that hold this activity.
 * Any failure during lookup or filling is logged, and whatever was already shown stays on screen.
 */
package com.oblavik.cskqr.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;

import com.oblavik.cskqr.R;
import com.oblavik.cskqr.util.PackageUtil;
import com.oblavik.util.Logger;

import java.text.SimpleDateFormat;

public class AppInfoActivity extends ThemedPreferenceActivity {
    private static final String TAG = "AppInfoActivity";
    /**
     * Target package; comes from the intent and stays null when no intent exists.
     */
    String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(0);
        // The title bar is set up only when it exists and its views are bound.
        if (getTitleBar() != null && getTitleBar().areViewsBound()) {
            getTitleBar().setBackButtonVisible(true);
            getTitleBar().setFunctionButtonVisible(false);
            getTitleBar().setTitle(getTitle().toString());
        }

        if (getIntent() != null) {
            packageName = getIntent().getStringExtra("package");
        }

        // finish() only schedules closing. Execution still continues into showAppInfo, where the
        // failing lookup is caught and logged.
        if (TextUtils.isEmpty(packageName)) {
            finish();
        }
        showAppInfo();
    }

    private void showAppInfo() {
        try {
            PackageManager pm = getPackageManager();
            // Flags 0 return basic info only; signatures need the separate lookup further down.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            getTitleBar().setTitle(getTitle().toString() + "(" + packageInfo.applicationInfo.loadLabel(pm) + ")");

            // The preference XML must be added before any findPreference call, or every lookup
            // below returns null.
            addPreferencesFromResource(R.xml.preferences_appinfo);
            Preference packageNamePref = findPreference("pref_package_name");
            if (packageNamePref != null) {
                packageNamePref.setSummary(packageInfo.packageName);
            }

            Preference vnameVcodePref = findPreference("pref_vname_vcode");
            if (vnameVcodePref != null) {
                vnameVcodePref.setSummary("Name : " + packageInfo.versionName + ", Code : " + packageInfo.versionCode);
            }

            Preference appInstallTimePref = findPreference("pref_app_installtime");
            if (appInstallTimePref != null) {
                // firstInstallTime is epoch milliseconds, formatted in the device's default time
                // zone, for example "2020-03-05 14:07:09".
                appInstallTimePref.setSummary(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(packageInfo.firstInstallTime));
            }

            Preference signaturePref = findPreference("pref_app_sign_md5");
            if (signaturePref != null) {
                // A second lookup with GET_SIGNATURES, because the first one was made with flags
                // 0.
                Signature[] sigs = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
                StringBuilder signatureBuilder = new StringBuilder();
                if (sigs != null && sigs.length > 0) {
                    int i = 0;
                    while (i < sigs.length) {
                        Signature sign = sigs[i];
                        if (sign != null) {
                            signatureBuilder.append(PackageUtil.getCertMd5(sign));
                            // Each certificate MD5 is followed by a two-character CRLF separator;
                            // null entries are skipped.
                            signatureBuilder.append("\r\n");
                        }
                        i++;
                    }
                    // drop the trailing line break
                    if (signatureBuilder.length() > 0) {
                        // Removes the last two characters, which are the trailing CRLF. For two
                        // certificates, "A\r\nB\r\n" becomes "A\r\nB".
                        signatureBuilder.delete(signatureBuilder.length() - 2, signatureBuilder.length());
                    }
                    Preference signOuPref = findPreference("pref_app_sign_ou");
                    // The subject shown comes from the first signature only, even when there are
                    // several.
                    signOuPref.setSummary(PackageUtil.getCertSubject(sigs[0]));
                }
                // If there are no signatures, the summary is set to an empty builder.
                signaturePref.setSummary(signatureBuilder);
            }

            Preference sourceDirPref = findPreference("pref_setup_sourcedir");
            if (sourceDirPref != null) {
                sourceDirPref.setSummary(packageInfo.applicationInfo.sourceDir);
            }

            Preference dataDirPref = findPreference("pref_setup_datadir");
            if (dataDirPref != null) {
                dataDirPref.setSummary(packageInfo.applicationInfo.dataDir);
            }

            Preference launchPref = findPreference("pref_operator_launch");
            launchPref.setOnPreferenceClickListener(new LaunchAppClickListener(this));

            Preference uninstallPref = findPreference("pref_operator_uninstall");
            uninstallPref.setOnPreferenceClickListener(new AppInfoUninstallClickListener(this));

        } catch (Exception e) {
            // Catches NameNotFoundException for an unknown package as well as any other failure;
            // the message is logged.
            Logger.e(TAG, e.toString());
        }
    }
}
