/*
 * Lets the user pick one or more main categories from the shared PrefUtils.MAINCATEGORY list and
 * hands them back to the caller under the "select_cate" extra. onCreate reads the caller's earlier
 * choice and the isInterested flag, picks one of two inner selectable adapters, wraps it in alpha
 * and scale animation adapters, and pre-selects the matching rows. When the main list is empty and
 * a connection exists, it starts GetMainCategoryTask instead and builds no adapter. It also fills
 * PrefUtils.SUBCATEGORYLIST from the server when that list is empty. The done button, the
 * select-all box and, in interested mode, the back key turn the adapter's selected positions back
 * into CategoryItem objects for the result.
 */
package com.app.faithappsrilanka;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.faithappsrilanka.apicall.GetMainCategoryTask;
import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCategoryActivity extends AppCompatActivity {
    private GridLayoutManager lLayout;
    /**
     * Categories the caller had already chosen, read from the "select_cate" extra; used only to
     * pre-select matching rows.
     */
    ArrayList<CategoryItem> selectedCategories;
    RecyclerView selectedMainCategoryRecyclerView;
    /**
     * Holds the selection as positions into PrefUtils.MAINCATEGORY. Its concrete type depends on
     * isInterested, and the click handlers cast it back to that type. It is only assigned in the
     * non-fetch branch of onCreate.
     */
    SelectableAdapter mainCategoryAdapter;
    FloatingActionButton fab_doneSelectList;
    /**
     * True means interested mode: SelectMainCategoryForAdapter is used, the done button is visible
     * from the start, and at least one category must be selected before leaving, including by the
     * back key.
     */
    boolean isInterested=false;
    CheckBox chkSelectAll;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The status bar colour and the layout flags need API 21 or later; they are applied before
        // super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black_trans80));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectcatgoryactivity);
        lLayout = new GridLayoutManager(this, 3);
        selectedCategories=(ArrayList<CategoryItem>)getIntent().getSerializableExtra("select_cate");
        isInterested=getIntent().getBooleanExtra("isInterested",false);
        fab_doneSelectList=(FloatingActionButton)findViewById(R.id.fab_doneSelectList);
        chkSelectAll=(CheckBox)findViewById(R.id.chkSelectAll);
        // This view must be found before checkConnection runs, because that method anchors its
        // offline snackbar to it.
        selectedMainCategoryRecyclerView = (RecyclerView) findViewById(R.id.selectedMainCategoryRecyclerView);
        selectedMainCategoryRecyclerView.setHasFixedSize(true);
        selectedMainCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Fetches only when online and nothing is cached yet; when offline, checkConnection has
        // already shown a snackbar and the cached list is used. When this branch runs, onCreate
        // creates no adapter.
        if (checkConnection() && PrefUtils.MAINCATEGORY.size()<=0) {
            try {
                new GetMainCategoryTask(this).execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            // Only interested mode shows the done button up front; in nearby mode the click
            // handlers show and hide it.
            if(isInterested==true){
                fab_doneSelectList.setVisibility(View.VISIBLE);
                mainCategoryAdapter=new SelectMainCategoryForAdapter(this);
            }
            else {
                mainCategoryAdapter=new SelectedMainNearByAdapter(this);
            }
            // The animation wrappers are what the RecyclerView sees, while mainCategoryAdapter
            // keeps the inner adapter so that selection calls reach it directly.
            AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(mainCategoryAdapter);
            ScaleInAnimationAdapter animationAdapter=new ScaleInAnimationAdapter(animAdapter);
            selectedMainCategoryRecyclerView.setAdapter(animationAdapter);
            // Pre-select the categories passed in by the caller
            for (int i = 0; i < PrefUtils.MAINCATEGORY.size(); i++) {
                for (int j = 0; j < selectedCategories.size(); j++) {
                    // Rows are matched by main category id, not by object identity, so items
                    // deserialized from the extra still match the cached list.
                    if (PrefUtils.MAINCATEGORY.get(i).getMaincat_id() == selectedCategories.get(j).getMaincat_id()) {
                        if(isInterested==false){
                            // Both branches make the same call, so the mode does not change
                            // pre-selection.
                            mainCategoryAdapter.toggleSelection(i);
                        }
                        else{
                            mainCategoryAdapter.toggleSelection(i);
                        }
                    }
                }
            }

        }
        // The sub-category fetch does not depend on the main-category branch above; it runs
        // whenever the device is online and the sub-category cache is empty.
        if (checkConnection() && PrefUtils.SUBCATEGORYLIST.size()<=0) {
            try {
                getSubCategoryList();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        fab_doneSelectList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isInterested==true){
                    if (isOverMaxSelection()) {
                        return;
                    }
                    // In interested mode, an empty selection shows a toast and keeps the activity
                    // open.
                    if(mainCategoryAdapter.getSelectedItemCount()>=1){
                        ArrayList<CategoryItem> selectedCate=new ArrayList<>();
                        for (int i = 0; i < mainCategoryAdapter.getSelectedItems().size(); i++) {
                            // Each selected position indexes PrefUtils.MAINCATEGORY; for example,
                            // positions 0 and 2 produce the first and third categories, in the
                            // order getSelectedItems returns them. The cast has to match the
                            // adapter that onCreate built for this mode.
                            CategoryItem categoryItem=PrefUtils.MAINCATEGORY.get(((SelectMainCategoryForAdapter)mainCategoryAdapter).getSelectedItems().get(i));
                            selectedCate.add(categoryItem);
                        }
                        Intent intent=new Intent();
                        intent.putExtra("select_cate",selectedCate);
                        // The result uses the same "select_cate" key this activity reads on start,
                        // so the caller can pass the list straight back next time.
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                    else{
                        Toast.makeText(SelectCategoryActivity.this,getResources().getString(R.string.minimum_inte_cat_msg),Toast.LENGTH_LONG).show();
                    }

                }
                else {
                    if (mainCategoryAdapter.getSelectedItems().size() > 0) {
                        ArrayList<CategoryItem> selectedCate = new ArrayList<>();
                        for (int i = 0; i < mainCategoryAdapter.getSelectedItems().size(); i++) {
                            CategoryItem categoryItem = PrefUtils.MAINCATEGORY.get(((SelectedMainNearByAdapter) mainCategoryAdapter).getSelectedItems().get(i));
                            selectedCate.add(categoryItem);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("select_cate", selectedCate);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // In nearby mode, an empty selection hides the button and shows an error
                        // snackbar. onItemClicked shows the button again once something is
                        // selected.
                        fab_doneSelectList.setVisibility(View.INVISIBLE);
                        PrefUtils.showSnackbarForErrorOrSuccess(fab_doneSelectList, "Please select sub category", true);
                    }
                }


            }
        });
        chkSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // While the main categories are still being fetched there is no adapter yet.
                if (mainCategoryAdapter == null) return;
                // The button is shown for both states of the box, so after deselect-all the user
                // can still press done and reach the empty-selection branch.
                fab_doneSelectList.setVisibility(View.VISIBLE);
                if(isChecked) {
                    chkSelectAll.setText("Deselect All");
                    // Only unselected rows are toggled, so a toggle acts here as a set. For
                    // example, with rows 1 and 3 of five already selected, rows 0, 2 and 4 are
                    // toggled and all five end up selected.
                    for (int i = 0; i < PrefUtils.MAINCATEGORY.size(); i++){
                        if(!mainCategoryAdapter.isSelected(i)) {
                            mainCategoryAdapter.toggleSelection(i);
                        }
                    }

                }
                else{
                    chkSelectAll.setText("Select All");
                    // Mirror of the loop above: only selected rows are toggled, so every row ends
                    // up unselected.
                    for (int i = 0; i < PrefUtils.MAINCATEGORY.size(); i++){
                        if(mainCategoryAdapter.isSelected(i)) {
                            mainCategoryAdapter.toggleSelection(i);
                        }
                    }
                }
            }

        });
    }

    /**
     * Replaces SUBCATEGORYLIST with one SubCategoryItem per array element, each built from that
     * element's JSON text. The list is cleared first, so an exception partway through leaves only
     * the items added before it; the exception is printed and not rethrown.
     */
    public void setResponseFromServer(JSONArray dataObject) {
        try {
            PrefUtils.SUBCATEGORYLIST.clear();
            for (int i = 0; i < dataObject.length(); i++) {
                // For an element that is not an object, optJSONObject returns null, so the next
                // line throws and the catch ends the loop.
                PrefUtils.SUBCATEGORYLIST.add(new SubCategoryItem(dataObject.optJSONObject(i).toString()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Adapter for interested mode. Rows come from PrefUtils.MAINCATEGORY by position, a click
     * toggles selection, a long click does nothing, and the per-row sub-category settings icon is
     * hidden.
     */
    class SelectMainCategoryForAdapter extends SelectableAdapter<MainCategoryRecyclerViewHolder> implements ClickListener {
        private Context mContext;

        public SelectMainCategoryForAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public MainCategoryRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View menuItemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_main_cate_item, null);
            return new MainCategoryRecyclerViewHolder(this, menuItemLayoutView);
        }

        @Override
        public void onBindViewHolder(MainCategoryRecyclerViewHolder holder, final int position) {
            holder.txtCategoryName.setText(PrefUtils.MAINCATEGORY.get(position).getCat_name());
            // An icon URL that is neither null nor empty is loaded with Picasso and scaled to fit
            // the view; otherwise the launcher icon resource is used. The empty callbacks ignore
            // whether the load succeeds.
            if (PrefUtils.MAINCATEGORY.get(position).getCat_icon() != null && !PrefUtils.MAINCATEGORY.get(position).getCat_icon().equals("")) {
                Picasso.with(mContext).load(PrefUtils.MAINCATEGORY.get(position).getCat_icon()).fit().into(holder.imgMainCategoryIcon, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
            } else {
                Picasso.with(SelectCategoryActivity.this).load(R.mipmap.ic_launcher).fit().into(holder.imgMainCategoryIcon);
            }
            // The checkbox is reset from the adapter's selection state on every bind, so a
            // recycled holder does not carry over the previous row's tick.
            holder.chkSelecttion.setChecked(isSelected(position));
            holder.imgSettingSubCategory.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            // Reads the shared list on every call, so the row count follows
            // PrefUtils.MAINCATEGORY.
            return PrefUtils.MAINCATEGORY.size();
        }

        @Override
        public void onItemClicked(int position) {
            // Only toggles; the done button stays as it is because interested mode shows it from
            // onCreate.
            toggleSelection(position);
        }

        public CategoryItem getItem(int position) {
            return PrefUtils.MAINCATEGORY.get(position);
        }

        @Override
        public boolean onItemLongClicked(int position) {
            return false;
        }
    }

    /**
     * Adapter for nearby mode. It binds rows the same way but leaves the settings icon as the
     * layout has it, and every click or long click shows or hides the done button according to the
     * selection.
     */
    class SelectedMainNearByAdapter extends SelectableAdapter<MainCategoryRecyclerViewHolder> implements ClickListener {
        private Context mContext;

        public SelectedMainNearByAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public MainCategoryRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View menuItemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_main_cate_item, null);
            return new MainCategoryRecyclerViewHolder(this, menuItemLayoutView);
        }

        @Override
        public void onBindViewHolder(MainCategoryRecyclerViewHolder holder, final int position) {
            holder.txtCategoryName.setText(PrefUtils.MAINCATEGORY.get(position).getCat_name());
            if (PrefUtils.MAINCATEGORY.get(position).getCat_icon() != null && !PrefUtils.MAINCATEGORY.get(position).getCat_icon().equals("")) {
                Picasso.with(mContext).load(PrefUtils.MAINCATEGORY.get(position).getCat_icon()).fit().into(holder.imgMainCategoryIcon, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
            } else {
                // The launcher icon is set at once and then also loaded through Picasso with fit.
                holder.imgMainCategoryIcon.setImageResource(R.mipmap.ic_launcher);
                Picasso.with(mContext).load(R.mipmap.ic_launcher).fit().into(holder.imgMainCategoryIcon);
            }

            holder.chkSelecttion.setChecked(isSelected(position));
        }

        @Override
        public int getItemCount() {
            return PrefUtils.MAINCATEGORY.size();
        }

        @Override
        public void onItemClicked(int position) {
            toggleSelection(position);
            // The done button is visible while at least one row is selected and hidden when none
            // are.
            if(getSelectedItems().size()>0){
                fab_doneSelectList.setVisibility(View.VISIBLE);
            }
            else{
                fab_doneSelectList.setVisibility(View.INVISIBLE);
            }
        }

        public CategoryItem getItem(int position) {
            return PrefUtils.MAINCATEGORY.get(position);
        }

        @Override
        public boolean onItemLongClicked(int position) {
            // A long click behaves exactly like a click, including the button update, and is
            // consumed so the release is not also taken as a click.
            toggleSelection(position);
            if(getSelectedItems().size()>0){
                fab_doneSelectList.setVisibility(View.VISIBLE);
            }
            else{
                fab_doneSelectList.setVisibility(View.INVISIBLE);
            }
            return true;
        }
    }

    /**
     * Asks ConnectivityReceiver whether the device is online; when it is not, shows an error
     * snackbar on the list before returning false.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected) {
            PrefUtils.showSnackbarForErrorOrSuccess(selectedMainCategoryRecyclerView, "Sorry! Not connected to internet", isConnected);
        }
        return isConnected;
    }

    /**
     * Interested mode allows at most PrefUtils.getMaxAllowInterestCategories (the user's limit, else
     * the max_cat_selection alert's number); more shows a toast and keeps the activity open.
     */
    private boolean isOverMaxSelection() {
        int max = PrefUtils.getMaxAllowInterestCategories(this);
        if (mainCategoryAdapter.getSelectedItemCount() > max) {
            Toast.makeText(this, getString(R.string.max_inte_cat_msg, max), Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // In interested mode, once the categories are shown, back works like the done button and
        // will not leave while nothing is selected.
        if (isInterested == true && mainCategoryAdapter != null) {
            if (isOverMaxSelection()) {
                return;
            }
            if (mainCategoryAdapter.getSelectedItemCount() >= 1) {
                ArrayList<CategoryItem> selectedCate = new ArrayList<>();
                for (int i = 0; i < mainCategoryAdapter.getSelectedItems().size(); i++) {
                    CategoryItem categoryItem = PrefUtils.MAINCATEGORY.get(((SelectMainCategoryForAdapter) mainCategoryAdapter).getSelectedItems().get(i));
                    selectedCate.add(categoryItem);
                }
                Intent intent = new Intent();
                intent.putExtra("select_cate", selectedCate);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(SelectCategoryActivity.this, getResources().getString(R.string.minimum_inte_cat_msg), Toast.LENGTH_LONG).show();
            }
        } else {
            // Nearby mode leaves without a selection and reports RESULT_CANCELED with no data.
            super.onBackPressed();
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }

    /**
     * Shows a progress dialog, requests the sub-category list as a string through Ion without
     * blocking, then parses the "data" array in the callback and passes it on when it is not
     * empty. If the request fails, parsing the result throws; the exception is caught and printed,
     * and the cache is left unchanged.
     */
    void getSubCategoryList() {
        final TransparentProgressDialog pDialog = new TransparentProgressDialog(this, true);
        pDialog.show();
        PrefUtils.getCurrentUser(SelectCategoryActivity.this);
        String USER_SERVICE_ALL_SUB_CAT_LIST = "http://www.catalog-service.example/app/service/all_sub_cat_list.php";
        Ion.with(SelectCategoryActivity.this)
                .load(USER_SERVICE_ALL_SUB_CAT_LIST).asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // The dialog is dismissed first, whatever the outcome of the request.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject.optInt("status");
                    JSONArray dataArray = jsonObject.optJSONArray("data");
                    // A missing or empty array leaves SUBCATEGORYLIST as it was.
                    if (dataArray != null && dataArray.length() > 0) {
                        setResponseFromServer(dataArray);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
