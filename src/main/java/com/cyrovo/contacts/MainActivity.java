/*
 * Builds the app's main tabbed screen and fills the ConstantData globals that the tab fragments
 * and helpers read: the preference wrapper, an opened CHM_DBAdapter, the stored User_Id and the
 * Firebase database and storage references. onCreate keeps a fixed order: preferences and language
 * first, then the layout, the globals, the toolbar and the five-page ViewPager, and last the
 * CallNoteService start and the Remote Config set-up. ViewPagerAdapter maps each page position to
 * a new fragment and a title string. Back presses are handed to ConstantData.showAlert instead of
 * reaching the default handling.
 */
package com.cyrovo.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.cyrovo.contacts.database.CHM_DBAdapter;
import com.cyrovo.contacts.utils.FBRemoteConfig;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

/**
 * The main screen: call history, contacts backup, backup list, call-log files and profile tabs.
 * Sets the ConstantData globals the fragments and helpers read.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before anything else, because the user id read further down comes through this
        // same wrapper.
        ConstantData.sharedPreference = Call_SharedPreference.getInstance(this);
        // A code is looked up in the default shared preferences, not in Call_SharedPreference;
        // with none saved the result is null.
        String language = PreferenceManager.getDefaultSharedPreferences(this).getString(ConstantData.KEY_Language_Code, null);
        // A null or empty code skips set_locale_lang, so the activity keeps whatever locale it
        // already has.
        if (!TextUtils.isEmpty(language)) {
            ConstantData.set_locale_lang(this, language);
        }
        // super.onCreate and setContentView run only after the language step, so the layout is
        // inflated after set_locale_lang.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ConstantData.dbAdapter = new CHM_DBAdapter(this);
        // Opened once here and kept in the global for every tab that queries it.
        ConstantData.dbAdapter.open();
        ConstantData.mUserId = ConstantData.sharedPreference.getString("User_Id");
        ConstantData.firebaseDatabase = FirebaseDatabase.getInstance();
        ConstantData.my_DB_Ref = ConstantData.firebaseDatabase.getReference();
        ConstantData.stroage_myRef = FirebaseStorage.getInstance("gs://your-project-id.appspot.com").getReference();
        // Without a stored user id there is no per-user storage folder, so folder_ref is left null
        // and its readers must allow for that.
        if (!TextUtils.isEmpty(ConstantData.mUserId)) {
            ConstantData.folder_ref = ConstantData.stroage_myRef.child(ConstantData.mUserId);
        } else {
            ConstantData.folder_ref = null;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // every tab stays attached, so a tab chosen from afar gets its visible hint with an activity
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // ContextCompat uses startForegroundService on API 26 and above and plain startService
        // below it.
        ContextCompat.startForegroundService(this, new Intent(this, CallNoteService.class));
        // AdsTest shows the values fetched here ending up in AppAdmob's fields and in the
        // preferences.
        FBRemoteConfig.Companion.setFirebaseRemoteConfig(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_setting) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so whether the activity closes is left to
        // ConstantData.showAlert.
        ConstantData.showAlert(this, this);
    }

    /**
     * titles sets the page count, so titles and the cases of getItem must stay in step: position
     * 4, and any beyond, falls to the default User_Profile_Fragment.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final int[] titles = {R.string.str_history, R.string.str_Contacts_backup, R.string.backup,
                R.string.export, R.string.User_Profile};

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                // Each call makes a new fragment; FragmentPagerAdapter asks for one only when none
                // is already held for that position.
                case 0: return new Fragment_Call_logs();
                case 1: return new ContactBackup_Fragment();
                case 2: return new Backup_List_Fragment();
                case 3: return new Fragment_CallLogs_FileList();
                default: return new User_Profile_Fragment();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position indexes titles directly, e.g. 1 gives R.string.str_Contacts_backup.
            return getString(titles[position]);
        }
    }
}
