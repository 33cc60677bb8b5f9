package me.belvaro.diskinfo.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.c;
import android.support.v7.app.o;
import android.view.Gravity;

import java.util.Calendar;

import me.belvaro.diskinfo.R;
import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

public class AboutActivity extends c {

    /**
     * Automatic tinting is switched off so the flag drawable keeps its own colours.
     */
    private Element createTranslatorItem(Integer flag, String language) {
        Element item = new Element();
        item.setAutoApplyIconTint(false);
        item.setIconDrawable(flag);
        item.setTitle(language);
        return item;
    }

    private String getVersionText() {
        String versionName = "";
        try {
            // Looks up this app's own package info; flags 0 asks for no extra data.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // fall back to an empty version name
        }
        // The version name fills the placeholder in the version string resource.
        return String.format(getString(R.string.version), versionName);
    }

    private String getAppPackageName() {
        // Used only if the lookup of the app's own package fails; otherwise the real package name
        // replaces it.
        String appPackageName = "com.example.diskinfo";
        try {
            appPackageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            // fall back to the default package name
        }
        return appPackageName;
    }

    private String getCopyrightText() {
        // The year is read on each call, so the line follows the device clock.
        return String.format(getString(R.string.copy_right), Calendar.getInstance().get(Calendar.YEAR));
    }

    private void buildTranslations(AboutPage builder) {
        builder.addGroup(getString(R.string.translations));
        builder.addItem(createTranslatorItem(R.drawable.us, "English: Sample Apps"));
        builder.addItem(createTranslatorItem(R.drawable.it, "Italiano: Giulia Verdi"));
        builder.addItem(createTranslatorItem(R.drawable.pl, "Polski: Sample Apps"));
        builder.addItem(createTranslatorItem(R.drawable.br, "Português: João Silva"));
        builder.addItem(createTranslatorItem(R.drawable.ru, "Русский: Ivan Petrov"));
        builder.addItem(createTranslatorItem(R.drawable.ua, "Українська: Olena Kovalenko"));
    }

    Element createChangelogCard () {
        Element changelogOverview = new Element();
        changelogOverview.setTitle(getString(R.string.cl_title));
        changelogOverview.setIconDrawable(R.drawable.ic_history_black_24dp);
        changelogOverview.setOnClickListener(new ChangelogClickListener(this));
        return changelogOverview;
    }

    @Override
    public boolean i() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        o.a(2);

        // f() may return null, so the call on it is guarded.
        if (f() != null) {
            f().a(true);
        }

        AboutPage builder = new AboutPage(this);
        // Left-to-right layout is requested.
        builder.isRTL(false);
        builder.setImage(R.drawable.ic_launcher);
        builder.setDescription(getString(R.string.app_name));

        Element versionNameItem = new Element();
        versionNameItem.setTitle(getVersionText());
        builder.addItem(versionNameItem);

        builder.addItem(createChangelogCard());

        // The store link is built from the package name resolved above.
        builder.addPlayStore(getAppPackageName());

        Element copyrightItem = new Element();
        copyrightItem.setTitle(getCopyrightText());
        copyrightItem.setGravity(Gravity.CENTER);
        builder.addItem(copyrightItem);

        buildTranslations(builder);

        // create() is called only after every element has been added.
        setContentView(builder.create());
    }
}
