/*
 * Runs the first page of publishing a place. It fills its views from the PLACEITEM of
 * PublishNewPlaceActivity, lets the user choose a main category, subcategory and package, and
 * collects five photos plus a banner from the camera or gallery. Choosing a main category refills
 * the subcategory spinner, and each subcategory choice rebuilds extra input rows from PrefUtils
 * data. Each chosen image is decoded, re-saved as a JPEG under a faithapp folder, and its slot
 * path is moved to that copy. After every activity result, setFirstData copies the page back into
 * PLACEITEM and encodes the extra rows as "id:value;id:value" for addFormFields to restore.
 */
package com.app.faithappsrilanka;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Image slots are numbered 0 to 4 for the five place photos and 5 for the banner. That number
 * picks the list index or field that gets written, and it is added to the request code so
 * onActivityResult can tell which slot a result belongs to.
 */
public class AddPlaceFirstFragment extends Fragment implements View.OnClickListener {

    Spinner spinnerCategory, spinnerMainCategory, spnPackage;
    LinearLayout linCategoryForms;
    EditText edtPlaceName, edtLongDescription;
    RelativeLayout ripplePlaceBanner, rippleAddPlaceImage1, rippleAddPlaceImage2,
            rippleAddPlaceImage3, rippleAddPlaceImage4, rippleAddPlaceImage5;
    ImageView imgPlaceBanner, imgPlaceImage1, imgPlaceImage2, imgPlaceImage3, imgPlaceImage4, imgPlaceImage5;
    Bitmap myBitmapRotate;
    MainCategoryAdapter mainCategoryAdapter;
    SubCategortyAdapter subCategortyAdapter;
    /**
     * The autocomplete adapters hand back positions in their own lists, not spinner positions, so
     * their click handlers map the chosen item back to the spinner by id.
     */
    AutoCompleteSubcategoryAdapter autocompleteCategoryAdapter;
    AutoCompleteMainCategoryAdapter autoCompleteMainCategoryAdapter;
    AutoCompleteTextView autocompleteCategory,autocompleteMainCategory;
    /**
     * Paths of the five place photos, indexed by slot. initializeView fills it with five empty
     * strings so that set(slot, ...) never goes past the end, and an empty string marks an empty
     * slot.
     */
    ArrayList<String> imagePathString = new ArrayList<>();
    /**
     * Path of the banner image (slot 5). It stays empty until one is loaded from PLACEITEM, picked
     * or captured, and setFirstData copies it only when it is non-empty.
     */
    String place_icon_image = "";
    /**
     * Filled only when setImageUri is called with slot number 6.
     */
    String place_GPSicon_image = "";
    /**
     * What the slot held before the camera was opened for it, put back if the capture is cancelled.
     */
    String imageBeforeCapture;
    /**
     * Bases for request codes, with the slot number added. A camera capture for slot 2 uses 3002,
     * and a crop result for the banner would use 2505. Gallery picks use the bare slot, 0 to 5,
     * which stays below both bases.
     */
    private final int CAPTURE_IMAGE = 3000, REQUEST_CROP_ICON = 2500;
    int rotation = 0;
    Matrix matrix = new Matrix();
    CustomAdapter adapter;
    /**
     * Shared by every resizeImageTask. Each task assigns a new dialog here in onPreExecute and
     * dismisses whatever the field holds in onPostExecute.
     */
    TransparentProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_place_firstpage, container, false);
        // initializeView must run before the listeners below are attached, because they use the
        // adapters it creates, and it has already applied the saved selections.
        initializeView(view);
        setListenerToView();
        autocompleteCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is a position in the autocomplete adapter. The item is matched by subcat_id
                // against getSubCategoryList(), which is filled with the same subcategory list as
                // the spinner adapter, so the matching j is a spinner position. The spinner's own
                // listener then rebuilds the form rows.
                SubCategoryItem item = autocompleteCategoryAdapter.getSubCategoryItem(i);
                for (int j = 0; j < autocompleteCategoryAdapter.getSubCategoryList().size(); j++) {
                    if (item.getSubcat_id() == autocompleteCategoryAdapter.getSubCategoryList().get(j).getSubcat_id()) {
                        spinnerCategory.setSelection(j);
                        break;
                    }
                }
            }
        });
        // Any change of subcategory, whether from the user or from setSelection calls in this
        // class, rebuilds the dynamic form rows.
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                subCategoryItemSelected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        autocompleteMainCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CategoryItem item = autoCompleteMainCategoryAdapter.getMainCategory(i);
                // PrefUtils.MAINCATEGORY is the list the main spinner adapter was built on, so the
                // index j found here is also a spinner position.
                for (int j = 0; j < PrefUtils.MAINCATEGORY.size(); j++) {
                    if (item.getMaincat_id() == PrefUtils.MAINCATEGORY.get(j).getMaincat_id()) {
                        spinnerMainCategory.setSelection(j);
                        break;
                    }
                }
            }
        });
        spinnerMainCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Loads the subcategories of the chosen main category and gives the same list to
                // both the autocomplete and spinner adapters, which keeps their positions in step.
                ArrayList<SubCategoryItem> subCategoryItemList = PrefUtils.getSubCategoryListByMainCategoryId(PrefUtils.MAINCATEGORY.get(position).getMaincat_id());
                // Read from PLACEITEM, which holds the subcategory last saved by setFirstData or
                // loaded for editing. Switching main categories therefore keeps that subcategory
                // selected when the new list still contains it.
                String prev_subcat_id = ((PublishNewPlaceActivity) getActivity()).PLACEITEM.getSubcat_id();
                autocompleteCategoryAdapter.setSubCategoryList(subCategoryItemList);
                autocompleteCategoryAdapter.notifyDataSetChanged();
                subCategortyAdapter.setListSubCategory(subCategoryItemList);
                subCategortyAdapter.notifyDataSetChanged();
                // Stays true when the saved subcategory is missing from the new list. For example,
                // a saved id "12" with new list ids [4, 7] leaves it true, and the first entry is
                // then selected.
                boolean isRemoved = true;
                for (int j = 0; j < subCategoryItemList.size(); j++) {
                    if (String.valueOf(subCategoryItemList.get(j).getSubcat_id()).equals(prev_subcat_id)) {
                        spinnerCategory.setSelection(j);
                        isRemoved = false;
                        break;
                    }
                }

                // subCategoryItemSelected is called directly here so the form rows are rebuilt for
                // the first entry even when the spinner's position does not change and no
                // selection event follows.
                if (subCategoryItemList != null && subCategoryItemList.size() > 0 && isRemoved) {
                    spinnerCategory.setSelection(0);
                    subCategoryItemSelected();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return view;
    }

    /**
     * Rebuilds the dynamic form behind a "Loading Views" progress dialog. The background step only
     * posts addFormFields to the main thread, because that method changes views. The post is
     * queued ahead of onPostExecute, so the dialog closes after the rebuild has run.
     */
    void subCategoryItemSelected() {
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Loading Views");
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addFormFields();
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * Replaces every view in linCategoryForms with one row per form field id of the selected
     * subcategory, prefilled from PLACEITEM's short_description. form_fields is a comma list of
     * ids such as "7,9", and each id is looked up with PrefUtils.getFormDataById. Any exception,
     * such as a non-numeric id, is caught and ends the loop, and the rows already added stay in
     * place.
     */
    void addFormFields() {
        // Cleared first so that switching subcategories never stacks the rows of two
        // subcategories.
        linCategoryForms.removeAllViews();
        try {
            String[] formFieldIds = subCategortyAdapter.getItem(spinnerCategory.getSelectedItemPosition()).getForm_fields().split(",");
            if (formFieldIds != null && formFieldIds.length > 0) {
                for (int i = 0; i < formFieldIds.length; i++) {
                    InputFormField formField = PrefUtils.getFormDataById(Integer.valueOf(formFieldIds[i]));
                    View view = null;
                    // A field with a non-empty value array becomes a dropdown of those values. Any
                    // other field becomes a free-text input.
                    if (formField.getValue() != null && formField.getValue().length > 0) {
                        view = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_form, null);
                        ((TextView) view.findViewById(R.id.inputFormDescription)).setText(formField.getName() + (formField.getIsCompulsory() == 1 ? " *" : ""));
                        ((TextView) view.findViewById(R.id.inputFormDescription)).setTag(formField);
                        // The label above shows the name, with " *" when getIsCompulsory is 1, and
                        // carries the InputFormField as its tag. getFormFieldData reads that tag
                        // to write the field id.
                        Spinner spnDropDown = (Spinner) view.findViewById(R.id.spnDropDown);

                        // A raw ArrayAdapter over the value array, so the selected item's toString
                        // is the value text itself. That text is what gets saved, and what is
                        // matched here on restore.
                        ArrayAdapter valueAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, formField.getValue());
                        valueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spnDropDown.setAdapter(valueAdapter);

                        // Restores a saved dropdown choice from short_description, stored as
                        // "id:value;id:value", from the entry with this field's id.
                        for (int j = 0; j < formField.getValue().length; j++) {
                            // Example: with short_description "7:Yes;9:Colombo" and a field with
                            // id 7 and values [No, Yes], the pass with j = 1 matches "7" and "Yes"
                            // and selects index 1. The inner break only ends the scan of entries,
                            // so the outer loop still tries every value.
                            String short_description = ((PublishNewPlaceActivity) getActivity()).PLACEITEM.getShort_description();
                            if (short_description != null && !short_description.equals("")) {
                                String[] unit = short_description.split(";");
                                for (int k = 0; k < unit.length; k++) {
                                    String[] prev_dta = unit[k].split(":");
                                    // Entries that do not split into exactly two parts are skipped
                                    // and restore nothing. That includes an entry whose value
                                    // itself contains ':'.
                                    if (prev_dta.length == 2) {
                                        if (prev_dta[0].equals(String.valueOf(formField.getId())) && prev_dta[1].equals(formField.getValue()[j])) {
                                            spnDropDown.setSelection(j);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                    } else {
                        // Text input: the label is set the same way, and the EditText is prefilled
                        // from the first short_description entry that carries this field's id.
                        view = LayoutInflater.from(getContext()).inflate(R.layout.input_form, null);
                        ((TextView) view.findViewById(R.id.inputFormDescription)).setText(formField.getName() + (formField.getIsCompulsory() == 1 ? " *" : ""));
                        ((TextView) view.findViewById(R.id.inputFormDescription)).setTag(formField);
                        String short_description = ((PublishNewPlaceActivity) getActivity()).PLACEITEM.getShort_description();
                        if (short_description != null && !short_description.equals("")) {
                            String[] unit = short_description.split(";");
                            for (int j = 0; j < unit.length; j++) {
                                String[] prev_dta = unit[j].split(":");
                                // Example: with "7:Yes;9:Colombo", a text field with id 9 gets
                                // "Colombo". An entry saved with an empty value, such as "9:",
                                // splits into one part, so it is skipped and the box stays as
                                // inflated.
                                if (prev_dta.length == 2) {
                                    if (prev_dta[0].equals(String.valueOf(formField.getId()))) {
                                        ((EditText) view.findViewById(R.id.edtInputFormValue)).setText(prev_dta[1]);
                                        break;
                                    }
                                }
                            }
                        } else {
                            ((EditText) view.findViewById(R.id.edtInputFormValue)).setText("");
                        }
                    }
                    // Rows are added in form_fields order, and getFormFieldData writes them back
                    // in the same order.
                    linCategoryForms.addView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every image slot container sends its clicks to onClick, which maps the view id to a slot
     * number.
     */
    private void setListenerToView() {
        ripplePlaceBanner.setOnClickListener(this);
        rippleAddPlaceImage1.setOnClickListener(this);
        rippleAddPlaceImage2.setOnClickListener(this);
        rippleAddPlaceImage3.setOnClickListener(this);
        rippleAddPlaceImage4.setOnClickListener(this);
        rippleAddPlaceImage5.setOnClickListener(this);
    }

    /**
     * Finds all views and fills them from the activity's PLACEITEM, so returning to this page
     * shows the saved name, description, images, categories and package. It also builds the
     * category and package adapters. The order matters, because the subcategory adapter is created
     * from whichever main category is selected by that point.
     */
    private void initializeView(View view) {
        linCategoryForms = (LinearLayout) view.findViewById(R.id.linCategoryForms);
        spinnerCategory = (Spinner) view.findViewById(R.id.spinnerCategory);
        spinnerMainCategory = (Spinner) view.findViewById(R.id.spinnerMainCategory);
        spnPackage = (Spinner) view.findViewById(R.id.spnPackage);
        autocompleteCategory = (AutoCompleteTextView) view.findViewById(R.id.autocompleteCategory);
        autocompleteMainCategory = (AutoCompleteTextView) view.findViewById(R.id.autocompleteMainCategory);
        edtPlaceName = (EditText) view.findViewById(R.id.edtPlaceName);
        edtLongDescription = (EditText) view.findViewById(R.id.edtLongDescription);
        ripplePlaceBanner = (RelativeLayout) view.findViewById(R.id.ripplePlaceBanner);
        rippleAddPlaceImage1 = (RelativeLayout) view.findViewById(R.id.rippleAddPlaceImage1);
        rippleAddPlaceImage2 = (RelativeLayout) view.findViewById(R.id.rippleAddPlaceImage2);
        rippleAddPlaceImage3 = (RelativeLayout) view.findViewById(R.id.rippleAddPlaceImage3);
        rippleAddPlaceImage4 = (RelativeLayout) view.findViewById(R.id.rippleAddPlaceImage4);
        rippleAddPlaceImage5 = (RelativeLayout) view.findViewById(R.id.rippleAddPlaceImage5);

        imgPlaceBanner = (ImageView) view.findViewById(R.id.imgPlaceBanner);
        imgPlaceImage1 = (ImageView) view.findViewById(R.id.imgPlaceImage1);
        imgPlaceImage2 = (ImageView) view.findViewById(R.id.imgPlaceImage2);
        imgPlaceImage3 = (ImageView) view.findViewById(R.id.imgPlaceImage3);
        imgPlaceImage4 = (ImageView) view.findViewById(R.id.imgPlaceImage4);
        imgPlaceImage5 = (ImageView) view.findViewById(R.id.imgPlaceImage5);

        //set data from activity;
        edtPlaceName.setText(((PublishNewPlaceActivity) getActivity()).PLACEITEM.getPlace_name());
        edtLongDescription.setText(((PublishNewPlaceActivity) getActivity()).PLACEITEM.getLong_description());
        // The banner is shown only for a non-null, non-empty saved path, loaded through Picasso
        // from a local file.
        if (((PublishNewPlaceActivity) getActivity()).PLACEITEM.getPlace_icon() != null
                && !((PublishNewPlaceActivity) getActivity()).PLACEITEM.getPlace_icon().equals("")) {
            place_icon_image = ((PublishNewPlaceActivity) getActivity()).PLACEITEM.getPlace_icon();
            Picasso.with(getActivity()).load(new File(place_icon_image)).into(imgPlaceBanner);
        }

        // Five placeholders, one for each photo slot 0 to 4.
        imagePathString.add("");
        imagePathString.add("");
        imagePathString.add("");
        imagePathString.add("");
        imagePathString.add("");

        // A saved image list is expected to hold at least five entries. Each non-empty entry
        // replaces its placeholder and is shown in the matching ImageView.
        if (((PublishNewPlaceActivity) getActivity()).PLACEITEM.getImageList() != null) {
            ArrayList<String> arrayList = ((PublishNewPlaceActivity) getActivity()).PLACEITEM.getImageList();
            if (!arrayList.get(0).equals("")) {
                imagePathString.set(0, arrayList.get(0));
                Picasso.with(getActivity()).load(new File(imagePathString.get(0))).into(imgPlaceImage1);
            }
            if (!arrayList.get(1).equals("")) {
                imagePathString.set(1, arrayList.get(1));
                Picasso.with(getActivity()).load(new File(arrayList.get(1))).into(imgPlaceImage2);
            }
            if (!arrayList.get(2).equals("")) {
                imagePathString.set(2, arrayList.get(2));
                Picasso.with(getActivity()).load(new File(arrayList.get(2))).into(imgPlaceImage3);
            }
            if (!arrayList.get(3).equals("")) {
                imagePathString.set(3, arrayList.get(3));
                Picasso.with(getActivity()).load(new File(arrayList.get(3))).into(imgPlaceImage4);
            }
            if (!arrayList.get(4).equals("")) {
                imagePathString.set(4, arrayList.get(4));
                Picasso.with(getActivity()).load(new File(arrayList.get(4))).into(imgPlaceImage5);
            }
        }

        autoCompleteMainCategoryAdapter = new AutoCompleteMainCategoryAdapter(getActivity(),R.layout.list_autosearch_add);
        autocompleteMainCategory.setAdapter(autoCompleteMainCategoryAdapter);

        // The main spinner adapter wraps PrefUtils.MAINCATEGORY itself, so its positions equal
        // indexes in that list.
        mainCategoryAdapter = new MainCategoryAdapter(getActivity(), 0, PrefUtils.MAINCATEGORY);
        spinnerMainCategory.setAdapter(mainCategoryAdapter);


        //set Categroy for editing place
        String prev_cat_id = ((PublishNewPlaceActivity) getActivity()).PLACEITEM.getSubcat_id();
        boolean isRemoved = true;
        if (prev_cat_id != null && !prev_cat_id.equals("")) {

            // When editing, this finds the saved subcategory in SUBCATEGORYLIST and selects the
            // first main category it belongs to. getMaincat_id there is a comma list, and a "0" in
            // it matches the first main category. Example: "3,8" with main category ids [1, 3, 8]
            // selects index 1.
            for (int i = 0; i < PrefUtils.SUBCATEGORYLIST.size(); i++) {
                if (prev_cat_id.equals(String.valueOf(PrefUtils.SUBCATEGORYLIST.get(i).getSubcat_id()))) {
                    String[] mainCatIds = PrefUtils.SUBCATEGORYLIST.get(i).getMaincat_id().split(",");
                    for (int j = 0; j < PrefUtils.MAINCATEGORY.size(); j++) {
                        if(Arrays.asList(mainCatIds).contains(String.valueOf(PrefUtils.MAINCATEGORY.get(j).getMaincat_id())) ||
                                Arrays.asList(mainCatIds).contains("0")) {
                            isRemoved = false;
                            spinnerMainCategory.setSelection(j);
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // No saved subcategory, an id no longer in SUBCATEGORYLIST, or no matching main category
        // all fall back to the first main category.
        if (PrefUtils.MAINCATEGORY != null && PrefUtils.MAINCATEGORY.size() > 0 && isRemoved) {
            spinnerMainCategory.setSelection(0);
        }

        // The adapter reads each PACKAGE_LIST element as a PackageItem. The saved package is then
        // selected by matching getPacakge_id against each id, and an unmatched id leaves the
        // spinner at its default.
        adapter = new CustomAdapter(getActivity(), R.layout.pck_model_item, PrefUtils.PACKAGE_LIST);
        spnPackage.setAdapter(adapter);

        //set package selection
        int packageId = ((PublishNewPlaceActivity) getActivity()).PLACEITEM.getPacakge_id();
        for (int i = 0; i < PrefUtils.PACKAGE_LIST.size(); i++) {
            if (packageId == PrefUtils.PACKAGE_LIST.get(i).getId()) {
                spnPackage.setSelection(i);
                break;
            }
        }

        // Both subcategory adapters get the subcategories of the main category selected above,
        // from two separate PrefUtils calls with the same id.
        subCategortyAdapter = new SubCategortyAdapter(getActivity(), 0, PrefUtils.getSubCategoryListByMainCategoryId(mainCategoryAdapter.getItem(spinnerMainCategory.getSelectedItemPosition()).getMaincat_id()));
        spinnerCategory.setAdapter(subCategortyAdapter);
        autocompleteCategoryAdapter = new AutoCompleteSubcategoryAdapter(getActivity(), R.layout.list_autosearch_add);
        autocompleteCategoryAdapter.setSubCategoryList(PrefUtils.getSubCategoryListByMainCategoryId(mainCategoryAdapter.getItem(spinnerMainCategory.getSelectedItemPosition()).getMaincat_id()));
        autocompleteCategory.setAdapter(autocompleteCategoryAdapter);
    }

    @Override
    public void onClick(View view) {
        // The banner maps to slot 5 and the five photo containers to slots 0 to 4.
        switch (view.getId()) {
            case R.id.ripplePlaceBanner:
                chooseImageDialog(5);
                break;
            case R.id.rippleAddPlaceImage1:
                chooseImageDialog(0);
                break;
            case R.id.rippleAddPlaceImage2:
                chooseImageDialog(1);
                break;
            case R.id.rippleAddPlaceImage3:
                chooseImageDialog(2);
                break;
            case R.id.rippleAddPlaceImage4:
                chooseImageDialog(3);
                break;
            case R.id.rippleAddPlaceImage5:
                chooseImageDialog(4);
                break;
        }
    }

    /**
     * Offers camera or gallery for one slot. The slot sets the request code, so the result comes
     * back to the right place.
     */
    void chooseImageDialog(final int slot) {
        String[] options = {"Take a Photo", "Choose from Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle("Set Profile Picture");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // Keeps the slot's current path, because setImageUri on the next line
                        // overwrites the slot with the new file path before the camera runs.
                        // onActivityResult puts this value back if the capture is cancelled.
                        imageBeforeCapture = slot == 5 ? place_icon_image : imagePathString.get(slot);
                        // The camera writes its picture to the reserved file, whose path is
                        // already in the slot, so the result handler reads the path from there.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri(slot));
                        intent.putExtra("return-data", true);
                        // Example: a camera capture for slot 2 uses request code 3002.
                        startActivityForResult(intent, CAPTURE_IMAGE + slot);
                        break;
                    case 1:
                        Intent galleryIntent = new Intent();
                        galleryIntent.setType("image/*");
                        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        // Gallery requests use the slot itself as the request code, 0 to 5.
                        startActivityForResult(Intent.createChooser(galleryIntent, "Select Image"),
                                slot);
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Creates the faithapp folder in external storage if it is absent and builds a new file path
     * there: image_, the current milliseconds, an underscore, the slot number and .jpg. For slot 3
     * the name ends in "_3.jpg". The path is recorded at once: slot 6 into place_GPSicon_image,
     * slot 5 into place_icon_image, and 0 to 4 into imagePathString. Any other number falls
     * outside the five-entry list and makes set throw. Returns a file Uri; the file itself is not
     * created here.
     */
    public Uri setImageUri(final int imgNo) {
        Uri imgUri = null;
        // Store image in the "faithapp" folder of external storage
        File file1 = new File(Environment.getExternalStorageDirectory()
                + "/faithapp");
        if (!file1.exists()) {
            file1.mkdir();
        }
        Date date1 = new Date();
        // The millisecond time gives each call a new name once a millisecond has passed.
        // saveBitmapResized therefore writes beside the captured or picked file instead of over
        // it.
        String name = date1.getTime() + "_" + imgNo + ".jpg";
        File file = new File(Environment.getExternalStorageDirectory()
                + "/faithapp/", "image_" + name);
        imgUri = Uri.fromFile(file);
        String uploadImage = file.getAbsolutePath();
        if (imgNo == 6) {
            place_GPSicon_image = uploadImage;
        } else if (imgNo == 5) {
            place_icon_image = uploadImage;
        } else {
            imagePathString.set(imgNo, uploadImage);
        }
        return imgUri;
    }

    /**
     * Dispatches by request code: bare 0 to 5 for gallery picks, 3000 and up for camera, and 2500
     * and up for crop. A cancelled capture puts back the slot's earlier path. Whatever the result,
     * including a cancel, the current form state is then copied into PLACEITEM.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String _uriLink = "";
        // Gallery, camera and crop results are all handled here. A cancel goes to the restore
        // branch at the end instead.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == 0) {
                // FilePathPref.getPath turns the returned Uri into a file path, and an empty
                // result leaves the slot unchanged. The slot first gets the picked file's path,
                // then the path of its re-saved copy once resizeImageTask finishes.
                _uriLink = FilePathPref.getPath(getActivity(), data.getData());
                try {
                    if (!_uriLink.equals("")) {
                        imagePathString.set(requestCode, _uriLink);
                        resizeImageTask(_uriLink, 0, imgPlaceImage1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 1) {
                _uriLink = FilePathPref.getPath(getActivity(), data.getData());
                try {
                    if (!_uriLink.equals("")) {
                        imagePathString.set(requestCode, _uriLink);
                        resizeImageTask(_uriLink, 1, imgPlaceImage2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 2) {
                _uriLink = FilePathPref.getPath(getActivity(), data.getData());
                try {
                    if (!_uriLink.equals("")) {
                        imagePathString.set(requestCode, _uriLink);
                        resizeImageTask(_uriLink, 2, imgPlaceImage3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 3) {
                _uriLink = FilePathPref.getPath(getActivity(), data.getData());
                try {
                    if (!_uriLink.equals("")) {
                        imagePathString.set(requestCode, _uriLink);
                        resizeImageTask(_uriLink, 3, imgPlaceImage4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 4) {
                _uriLink = FilePathPref.getPath(getActivity(), data.getData());
                try {
                    if (!_uriLink.equals("")) {
                        imagePathString.set(requestCode, _uriLink);
                        resizeImageTask(_uriLink, 4, imgPlaceImage5);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 5) {
                _uriLink = FilePathPref.getPath(getActivity(), data.getData());
                try {
                    if (!_uriLink.equals("")) {
                        place_icon_image = _uriLink;
                        resizeImageTask(_uriLink, 5, imgPlaceBanner);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode >= CAPTURE_IMAGE) {
                // setImageUri reserved this path in the slot before the camera started, so it is
                // read back here and handed to resizeImageTask.
                if (requestCode == CAPTURE_IMAGE) {
                    try {
                        _uriLink = imagePathString.get(0);
                        resizeImageTask(_uriLink, 0, imgPlaceImage1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (requestCode == (CAPTURE_IMAGE + 1)) {
                    try {
                        _uriLink = imagePathString.get(1);
                        resizeImageTask(_uriLink, 1, imgPlaceImage2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == (CAPTURE_IMAGE + 2)) {
                    try {
                        _uriLink = imagePathString.get(2);
                        resizeImageTask(_uriLink, 2, imgPlaceImage3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == (CAPTURE_IMAGE + 3)) {
                    try {
                        _uriLink = imagePathString.get(3);
                        resizeImageTask(_uriLink, 3, imgPlaceImage4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == (CAPTURE_IMAGE + 4)) {
                    try {
                        _uriLink = imagePathString.get(4);
                        resizeImageTask(_uriLink, 4, imgPlaceImage5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == (CAPTURE_IMAGE + 5)) {
                    try {
                        _uriLink = place_icon_image;
                        resizeImageTask(_uriLink, 5, imgPlaceBanner);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The captured banner file is shown at once. The resized copy replaces it
                        // in the view when resizeImageTask finishes.
                        Picasso.with(getActivity()).load(new File(place_icon_image)).into(imgPlaceBanner);
                    }
                }
                System.out.println("Image Path ::" + _uriLink);
            } else if (requestCode >= REQUEST_CROP_ICON) {
                // Crop results show the returned bitmap directly and change no stored path.
                if (requestCode == REQUEST_CROP_ICON) {
                    try {
                        Bitmap bitmap = getBitmapFromData(data);
                        imgPlaceImage1.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == REQUEST_CROP_ICON + 1) {
                    try {
                        Bitmap bitmap = getBitmapFromData(data);
                        imgPlaceImage2.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == REQUEST_CROP_ICON + 2) {
                    try {
                        Bitmap bitmap = getBitmapFromData(data);
                        imgPlaceImage3.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == REQUEST_CROP_ICON + 3) {
                    try {
                        Bitmap bitmap = getBitmapFromData(data);
                        imgPlaceImage4.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == REQUEST_CROP_ICON + 4) {
                    try {
                        Bitmap bitmap = getBitmapFromData(data);
                        imgPlaceImage5.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == REQUEST_CROP_ICON + 5) {
                    try {
                        Bitmap bitmap = getBitmapFromData(data);
                        imgPlaceBanner.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Codes from 6 to 2499 are not handled here and go to the base Fragment.
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode >= CAPTURE_IMAGE && imageBeforeCapture != null) {
            // A cancelled capture wrote no file, so the slot gets back what it held.
            if (requestCode == CAPTURE_IMAGE + 5) {
                // Banner capture cancelled, request code 3005.
                place_icon_image = imageBeforeCapture;
            } else {
                // Example: a cancel of request 3002 puts the saved path back at index 2.
                imagePathString.set(requestCode - CAPTURE_IMAGE, imageBeforeCapture);
            }
        }
        //save current data
        setFirstData();
    }

    /**
     * Takes a bitmap from a result Intent. It first decodes the file at the data Uri's path and,
     * if that gives nothing, uses the "data" extra. Returns null when neither yields a bitmap.
     */
    public static Bitmap getBitmapFromData(Intent data) {
        Bitmap bitmap = null;
        // CROP OPTION
        Uri picUri = data.getData();
        if (picUri != null) {
            // The Uri's path is decoded as a plain file path, which only gives a bitmap for
            // file-style Uris. For other Uris decodeFile returns null and the extra is tried
            // instead.
            bitmap = BitmapFactory.decodeFile(picUri.getPath());
        }
        if (bitmap == null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                bitmap = (Bitmap) extras.get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            }
        }
        return bitmap;
    }

    /**
     * Copies the page's current values into PLACEITEM, and is called after every activity result.
     * Each view is checked for null, so the method can run whether or not the views exist. Any
     * exception is caught and skips every copy after the failing one.
     */
    void setFirstData() {
        try {
            if (((PublishNewPlaceActivity) getActivity()).PLACEITEM != null) {
                System.out.println("Destroy First...............");
                if (spinnerCategory != null) {
                    // A main category without subcategories leaves none selected.
                    SubCategoryItem item = (SubCategoryItem) spinnerCategory.getItemAtPosition(spinnerCategory.getSelectedItemPosition());
                    ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setSubcat_id(item == null ? "" : String.valueOf(item.getSubcat_id()));
                }
                if (edtPlaceName != null) {
                    ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setPlace_name(edtPlaceName.getText().toString().trim());
                }

                if (edtLongDescription != null) {
                    ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setLong_description(edtLongDescription.getText().toString().trim());
                }
                // An empty banner path is not copied, so an earlier banner already in PLACEITEM is
                // kept.
                if (place_icon_image != null && !place_icon_image.equals("")) {
                    ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setPlace_icon(place_icon_image);
                }
                if (place_GPSicon_image != null && !place_GPSicon_image.equals("")) {
                    ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setPlace_gps_icon(place_GPSicon_image);
                }
                // imagePathString is set at declaration, so this check always passes. All five
                // slots are handed to PLACEITEM, with empty ones as "".
                if (imagePathString != null) {
                    ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setImageList(imagePathString);
                }
                // Form rows are encoded only when some exist, so a subcategory with no form fields
                // leaves the previous short_description untouched.
                if (linCategoryForms != null && linCategoryForms.getChildCount() > 0) {
                    ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setShort_description(getFormFieldData());
                }
                // The selected package is taken by spinner position from PACKAGE_LIST, which is
                // the list the spinner adapter was built on.
                if (spnPackage != null) {
                    ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setPacakge_id(PrefUtils.PACKAGE_LIST.get(spnPackage.getSelectedItemPosition()).getId());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks each form row and writes the label's field id followed by ':', then the input's value,
     * with ';' after every row but the last. Example: dropdown field 7 on "Yes" and text field 9
     * holding "Colombo" give "7:Yes;9:Colombo", the format addFormFields parses on restore. Only
     * rows that are LinearLayouts are read, and a row's label must come before its input for the
     * id to precede the value.
     */
    public String getFormFieldData() {
        String data = "";
        for (int i = 0; i < linCategoryForms.getChildCount(); i++) {
            View main_view = linCategoryForms.getChildAt(i);
            if (main_view instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) main_view;
                for (int j = 0; j < linearLayout.getChildCount(); j++) {
                    View view = linearLayout.getChildAt(j);
                    // The separator depends on i, the row index, so only the last row has no
                    // trailing ';'.
                    if (view instanceof Spinner) {
                        data += ((Spinner) view).getSelectedItem().toString();
                        if (i < linCategoryForms.getChildCount() - 1) {
                            data += ";";
                        }
                    } else if (view instanceof EditText) {
                        // EditText is a subclass of TextView, so it has to be tested before the
                        // TextView branch. Otherwise typed text would be treated as a label and
                        // its tag cast to InputFormField.
                        data += ((EditText) view).getText().toString().trim();
                        if (i < linCategoryForms.getChildCount() - 1) {
                            data += ";";
                        }
                    } else if (view instanceof TextView) {
                        // Only a label reaches this branch. Its tag was set to the InputFormField
                        // in addFormFields.
                        data += ((InputFormField) ((TextView) view).getTag()).getId() + ":";
                    }
                }
            }
        }
        return data;
    }

    /**
     * Decodes the file with PrefUtils.decodeFile off the main thread while a
     * TransparentProgressDialog shows. Back on the main thread it re-saves the bitmap for the slot
     * and shows it. A null bitmap is only logged, and the slot keeps the path it already had.
     */
    void resizeImageTask(final String filepath, final int position, final ImageView imageView) {
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new TransparentProgressDialog(getActivity(), false);
                progressDialog.show();
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                try {
                    return PrefUtils.decodeFile(filepath);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (bitmap != null) {
                    saveBitmapResized(position, bitmap, imageView);
                } else {
                    System.out.println("Bitamp is null to geeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
                }
            }
        }.execute();
    }

    /**
     * Writes the bitmap as a JPEG at quality 75 to a new faithapp file reserved through
     * setImageUri, which also points the slot at that new file. The ImageView is loaded from
     * uploadImage in finally, whether or not the write succeeded.
     */
    void saveBitmapResized(int position, final Bitmap bitmap, ImageView imageView) {
        String uploadImage = "";
        try {
            // Example: a gallery pick for slot 1 ends with imagePathString index 1 holding a
            // faithapp path ending in "_1.jpg" instead of the picked file.
            uploadImage = setImageUri(position).getPath();
            FileOutputStream out = new FileOutputStream(new File(uploadImage));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
            out.flush();
            out.close();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Picasso.with(getActivity()).load(new File(uploadImage)).into(imageView);
        }
    }


    /**
     * Spinner adapter over main categories that shows getCat_name. Every row is inflated new, and
     * the dropdown uses the same row.
     */
    class MainCategoryAdapter extends ArrayAdapter<CategoryItem> {

        List<CategoryItem> items;

        public MainCategoryAdapter(Context context, int textViewResourceId,
                                   List<CategoryItem> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public int getCount() {
            // The count and items come from the list field, which is the same list given to the
            // superclass.
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_textview, null);
            ((TextView) view.findViewById(R.id.txtItemText)).setText(items.get(position).getCat_name());
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public CategoryItem getItem(int position) {
            return items.get(position);
        }

    }

    /**
     * Spinner adapter for subcategories whose list setListSubCategory can swap.
     */
    class SubCategortyAdapter extends ArrayAdapter<SubCategoryItem> {

        List<SubCategoryItem> items;

        public SubCategortyAdapter(Context context, int textViewResourceId,
                                   List<SubCategoryItem> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        /**
         * Only the list field changes. getCount, getView and getItem all read that field, so the
         * spinner sees the new list once notifyDataSetChanged is called.
         */
        public void setListSubCategory(ArrayList<SubCategoryItem> list) {
            items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_textview, null);
            ((TextView) view.findViewById(R.id.txtItemText)).setText(items.get(position).getCat_name());
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public SubCategoryItem getItem(int position) {
            return items.get(position);
        }
    }

    /**
     * Spinner adapter for packages. The raw list elements are cast to PackageItem in
     * getCustomView, so PACKAGE_LIST must hold PackageItem objects.
     */
    class CustomAdapter extends ArrayAdapter<String> {

        private Activity activity;

        private ArrayList data;

        public Resources res;

        PackageItem packageItem = null;

        LayoutInflater inflater;

        public CustomAdapter(
                Activity a,
                int textViewResourceId,
                @SuppressWarnings("rawtypes") ArrayList dba) {

            super(a, textViewResourceId, dba);
            activity = a;
            data = dba;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public android.view.View getDropDownView(int position,
                                                 View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        // Builds one package row
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position and convertView is not reused. The remark
            // text is filled in but its view is hidden.
            View row = inflater.inflate(R.layout.pck_model_item, parent, false);
            packageItem = null;
            packageItem = (PackageItem) data.get(position);
            TextView txtPackageId = (TextView) row.findViewById(R.id.txtPackageId);
            TextView txtPackageName = (TextView) row.findViewById(R.id.txtPackageName);
            TextView txtCode = (TextView) row.findViewById(R.id.txtCode);
            TextView txtAmount = (TextView) row.findViewById(R.id.txtAmount);
            TextView txtDescription = (TextView) row.findViewById(R.id.txtDescription);
            TextView txtremark = (TextView) row.findViewById(R.id.txtremark);
            txtremark.setVisibility(View.GONE);
            txtPackageId.setText(String.valueOf(packageItem.getId()));
            txtPackageName.setText(packageItem.getPkg_name());
            txtCode.setText(packageItem.getCode());
            txtAmount.setText(packageItem.getAmount());
            txtDescription.setText(packageItem.getDescription());
            txtremark.setText(packageItem.getRemarks());

            return row;
        }
    }
}
