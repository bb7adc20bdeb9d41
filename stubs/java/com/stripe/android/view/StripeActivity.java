package com.stripe.android.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Stand-in for Stripe's base screen (com.stripe.android.view.StripeActivity): a toolbar as its
 * action bar, a progress bar over a ViewStub the subclass fills, a "Save" action that calls
 * {@link #onActionSave()} and an error dialog.
 */
public abstract class StripeActivity extends AppCompatActivity {

    private static final int ACTION_SAVE = 1;

    protected ViewStub viewStub;
    private ProgressBar progressBar;
    private boolean communicating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        root.addView(toolbar);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar);
        viewStub = new ViewStub(this);
        root.addView(viewStub);
        setContentView(root);
        setSupportActionBar(toolbar);
    }

    protected abstract void onActionSave();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, ACTION_SAVE, Menu.NONE, "Save").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(ACTION_SAVE).setEnabled(!communicating);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ACTION_SAVE) {
            onActionSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setCommunicatingProgress(boolean communicating) {
        this.communicating = communicating;
        progressBar.setVisibility(communicating ? View.VISIBLE : View.GONE);
        invalidateOptionsMenu();
    }

    protected void showError(String error) {
        new AlertDialog.Builder(this).setMessage(error).setPositiveButton(android.R.string.ok, null).show();
    }
}
