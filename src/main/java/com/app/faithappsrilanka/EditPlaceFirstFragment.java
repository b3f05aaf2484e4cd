/*
 * Loads the place held in EditPlaceActivity.PLACEITEM into an edit page and writes the page back
 * into it in setFirstData: name, long description, banner, five image tiles, main and sub
 * category, package, and per-subcategory form rows. onCreateView runs initializeView, which reads
 * PLACEITEM and the PrefUtils lists, builds the adapters and selects the saved values, then
 * setListenerToView, then registers the category listeners that use those adapters. A main
 * category choice swaps the subcategory lists and picks a subcategory, and a subcategory choice
 * rebuilds the form rows through addFormFields. Image tiles open a dialog whose gallery results
 * (codes 0 to 5) and camera results (CAPTURE_IMAGE plus slot) meet in onActivityResult, sharing
 * imagePathString, place_icon_image and imageBeforeCapture.
 */
package com.app.faithappsrilanka;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Implements View.OnClickListener so that one onClick serves the banner and all five image tiles.
 */
public class EditPlaceFirstFragment extends Fragment implements View.OnClickListener {


    /**
     * Each autocomplete box only moves its matching spinner; the spinner selection is what
     * setFirstData and addFormFields read.
     */
    AutoCompleteTextView autocompleteCategory,autocompleteMainCategory;
    Spinner spinnerCategory,spinnerMainCategory;

    EditText edtPlaceName,edtLongDescription;
    RelativeLayout ripplePlaceBanner,rippleAddPlaceImage1,rippleAddPlaceImage2,rippleAddPlaceImage3,rippleAddPlaceImage4,rippleAddPlaceImage5;
    ImageView imgPlaceBanner,imgPlaceImage1,imgPlaceImage2,imgPlaceImage3,imgPlaceImage4,imgPlaceImage5;
    SubCategortyAdapter subCategortyAdapter;
    MainCategoryAdapter mainCategoryAdapter;
    /**
     * Image slots 0 to 4 by index. setListenerToView fills five slots, from the place's saved
     * images or empty, so that set(index, path) in setImageUri and onActivityResult never goes out
     * of range.
     */
    ArrayList<String> imagePathString = new ArrayList<String>();
    /**
     * What the slot held before the camera was opened for it, put back if the capture is cancelled.
     */
    String imageBeforeCapture;
    /**
     * Banner path, treated as slot 5; while it is empty setFirstData leaves PLACEITEM's icon as it
     * was.
     */
    String place_icon_image = "";
    /**
     * Only setImageUri(6) writes it, and onClick asks only for slots 0 to 5.
     */
    String place_GPSicon_image = "";
    CustomAdapter adapter;
    Spinner spnPackage;
    /**
     * Base of the camera request codes: a capture for slot s uses 2000 + s, so codes 2000 to 2005
     * stay apart from the gallery codes 0 to 5.
     */
    private final int CAPTURE_IMAGE =2000;
    AutoCompleteSubcategoryAdapter autocompleteCategoryAdapter;
    AutoCompleteMainCategoryAdapter autoCompleteMainCategoryAdapter;
    /**
     * Container that addFormFields fills with one row per form field, and that getFormFieldData
     * and setFormFieldData read back.
     */
    LinearLayout linCategoryForms;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edit_place_firstpage,container,false);
        // initializeView has to run first: setListenerToView attaches to the tile views it finds,
        // and the listeners below use the adapters it creates.
        initializeView(v);
        setListenerToView();

        autocompleteCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubCategoryItem item = autocompleteCategoryAdapter.getSubCategoryItem(position);
                // Matches by subcat_id, not by position, so the spinner index comes from the
                // adapter's full subcategory list.
                for (int i = 0; i < autocompleteCategoryAdapter.getSubCategoryList().size(); i++) {
                    if (item.getSubcat_id() == autocompleteCategoryAdapter.getSubCategoryList().get(i).getSubcat_id()) {
                        spinnerCategory.setSelection(i);
                        break;

                    }
                }
            }
        });

        // Selections made from code with setSelection also arrive here, so each change rebuilds
        // the form rows.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryItem item = autoCompleteMainCategoryAdapter.getMainCategory(position);
               // PrefUtils.MAINCATEGORY is the list mainCategoryAdapter was built on, so index i
               // is the matching spinner position.
               for(int i = 0 ; i<  PrefUtils.MAINCATEGORY.size();i++){
                   if(item.getMaincat_id() == PrefUtils.MAINCATEGORY.get(i).getMaincat_id()){
                       spinnerMainCategory.setSelection(i);
                       break;
                   }
               }
            }
        });

        // Swaps both subcategory lists to those of the chosen main category, then selects the
        // place's saved subcategory if that list has it, or else position 0.
        spinnerMainCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes PrefUtils.MAINCATEGORY because that list backs the spinner.
                ArrayList<SubCategoryItem> subCategoryItems = PrefUtils.getSubCategoryListByMainCategoryId(PrefUtils.MAINCATEGORY.get(position).getMaincat_id());
                String subid = ((EditPlaceActivity)getActivity()).PLACEITEM.getSubcat_id();
                // Stays true when the saved subcategory is not in the new list; for example saved
                // id "12" against list ids 5 and 9 finds nothing, so the fallback below selects 0.
                boolean isFirst = true;
                autocompleteCategoryAdapter.setSubCategoryList(subCategoryItems);

                autocompleteCategoryAdapter.notifyDataSetChanged();
                // setListSubCategory only replaces the adapter's field; notifyDataSetChanged makes
                // the spinner read the new count and rows.
                subCategortyAdapter.setListSubCategory(subCategoryItems);
                subCategortyAdapter.notifyDataSetChanged();
                for(int i = 0 ; i < subCategoryItems.size();i++){
                    // PLACEITEM keeps subcat_id as a String, so the numeric id is compared as
                    // text; a null subid just matches nothing.
                    if(String.valueOf(subCategoryItems.get(i).getSubcat_id()).equals(subid)){
                        spinnerCategory.setSelection(i);
                        isFirst = false;
                        break;
                    }
                }

                // Calls subCategoryItemSelected itself so that the rows follow the new list even
                // when the spinner was already at 0.
                if(subCategoryItems!=null && subCategoryItems.size()>0 && isFirst){
                    spinnerCategory.setSelection(0);
                    subCategoryItemSelected();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return v;
    }

    /**
     * Shows a "Loading Views" dialog while the form rows are rebuilt, and onPostExecute dismisses
     * it.
     */
    private void subCategoryItemSelected() {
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
                // addFormFields changes views, so doInBackground hands it to the UI thread instead
                // of running it itself.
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
     * Rebuilds one row per field id in the selected subcategory's comma-separated form_fields: a
     * dropdown when the field has option values, else a text box. The label shows the name plus "
     * *" when isCompulsory is 1, and its tag holds the InputFormField that getFormFieldData reads.
     */
    void addFormFields() {

        // Clears the old rows first so that switching subcategory does not stack the forms of two
        // subcategories.
        linCategoryForms.removeAllViews();
        try {
            String inputForms = subCategortyAdapter.getItem(spinnerCategory.getSelectedItemPosition()).getForm_fields();
            // For example form_fields "3,7" gives ids 3 and 7; an empty form_fields gives one
            // empty token, Integer.valueOf throws, and no rows are built.
            String formFieldIds[] = inputForms.split(",");
            if (formFieldIds != null && formFieldIds.length > 0) {
                for (int i = 0; i < formFieldIds.length; i++) {
                    // A failing lookup or parse ends the loop in the catch below; rows added
                    // before it stay.
                    InputFormField inpForm = PrefUtils.getFormDataById(Integer.valueOf(formFieldIds[i]));

                    String sub[] = inpForm.getValue();
                    if (sub != null && inpForm.getValue().length > 0) {
                        View viewField = LayoutInflater.from(getActivity()).inflate(R.layout.dropdown_form, null);
                        ((TextView) viewField.findViewById(R.id.inputFormDescription)).setText(inpForm.getName() + (inpForm.getIsCompulsory() == 1 ? " *" : ""));
                        ((TextView) viewField.findViewById(R.id.inputFormDescription)).setTag(inpForm);
                        Spinner spnDropDown = (Spinner) viewField.findViewById(R.id.spnDropDown);
                        // This local adapter holds only this field's options and is separate from
                        // the package field adapter.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, inpForm.getValue());
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spnDropDown.setAdapter(adapter);
                        // Dropdown pre-fill selects the option equal to the value of the saved
                        // "id:value" pair with this field's id.
                        for(int spin = 0; spin< inpForm.getValue().length;spin++){
                            String shortDescription = ((EditPlaceActivity)getActivity()).PLACEITEM.getShort_description();
                            if(shortDescription!=null && !shortDescription.equals("")){
                                String sub1[] = shortDescription.split(";");
                                for(int sp=0;sp<sub1.length;sp++){
                                    String dataForm[] = sub1[sp].split(":");
                                    // Example: short description "3:Red;7:abc" and field 3 with
                                    // options Blue, Red matches at spin 1. A pair whose value
                                    // holds another ':' splits into more than two parts and is
                                    // ignored.
                                    if(dataForm.length == 2 && dataForm[0].equals(String.valueOf(inpForm.getId())) && dataForm[1].equals(inpForm.getValue()[spin])){
                                        spnDropDown.setSelection(spin);
                                        break;
                                    }
                                }
                            }
                        }
                        linCategoryForms.addView(viewField);
                    } else {
                        // Text row: prefilled with the value of the first saved pair carrying this
                        // field's id, or left empty.
                        View viewField = LayoutInflater.from(getActivity()).inflate(R.layout.input_form, null);
                        ((TextView) viewField.findViewById(R.id.inputFormDescription)).setText(inpForm.getName() + (inpForm.getIsCompulsory() == 1 ? " *" : ""));
                        ((TextView) viewField.findViewById(R.id.inputFormDescription)).setTag(inpForm);
                        String shortDescription = ((EditPlaceActivity)getActivity()).PLACEITEM.getShort_description();
                        if(shortDescription!=null && !shortDescription.equals("")) {
                            String sub1[] = shortDescription.split(";");
                            for (int spin = 0; spin < sub1.length; spin++) {
                                String displaySub[] = sub1[spin].split(":");
                                // For example the pair "7:abc" fills field 7's box with "abc".
                                if (displaySub.length == 2 && displaySub[0].equals(String.valueOf(inpForm.getId()))) {
                                    ((EditText) viewField.findViewById(R.id.edtInputFormValue)).setText(displaySub[1]);
                                    break;
                                }
                            }
                        }else{
                            ((EditText) viewField.findViewById(R.id.edtInputFormValue)).setText("");
                        }
                        linCategoryForms.addView(viewField);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure stops building silently and leaves the rows made so far.
            e.printStackTrace();
        }

    }
    /**
     * Adds the five slots the images rely on, holding the place's saved images, and routes every
     * image tile's click to onClick.
     */
    private void setListenerToView() {
        imagePathString.add("");
        imagePathString.add("");
        imagePathString.add("");
        imagePathString.add("");
        imagePathString.add("");
        ArrayList<String> saved = ((EditPlaceActivity) getActivity()).PLACEITEM.getImageList();
        // Copies at most five saved entries; with a null or shorter list the other slots stay "".
        for (int i = 0; saved != null && i < saved.size() && i < 5; i++) {
            imagePathString.set(i, saved.get(i));
        }

        // All six tiles share this fragment as listener, and onClick tells them apart by view id.
        ripplePlaceBanner.setOnClickListener(this);
        rippleAddPlaceImage1.setOnClickListener(this);
        rippleAddPlaceImage2.setOnClickListener(this);
        rippleAddPlaceImage3.setOnClickListener(this);
        rippleAddPlaceImage4.setOnClickListener(this);
        rippleAddPlaceImage5.setOnClickListener(this);

    }

    /**
     * Finds the views, shows the saved name, description, banner and images, and sets up the
     * category and package spinners with the saved values selected.
     */
    private void initializeView(final View view) {

        linCategoryForms = (LinearLayout)view.findViewById(R.id.linCategoryForms);
        spinnerCategory = (Spinner) view.findViewById(R.id.spinnerCategory);
        spinnerMainCategory = (Spinner) view.findViewById(R.id.spinnerMainCategory);
        autocompleteCategory = (AutoCompleteTextView)view.findViewById(R.id.autocompleteCategory);
        autocompleteMainCategory = (AutoCompleteTextView)view.findViewById(R.id.autocompleteMainCategory);
        edtPlaceName = (EditText)view.findViewById(R.id.edtPlaceName);
        spnPackage = (Spinner)view.findViewById(R.id.spnPackage);
        edtLongDescription= (EditText)view.findViewById(R.id.edtLongDescription);
        ripplePlaceBanner = (RelativeLayout)view.findViewById(R.id.ripplePlaceBanner);
        rippleAddPlaceImage1 = (RelativeLayout)view.findViewById(R.id.rippleAddPlaceImage1);
        rippleAddPlaceImage2 = (RelativeLayout)view.findViewById(R.id.rippleAddPlaceImage2);
        rippleAddPlaceImage3 = (RelativeLayout)view.findViewById(R.id.rippleAddPlaceImage3);
        rippleAddPlaceImage4 = (RelativeLayout)view.findViewById(R.id.rippleAddPlaceImage4);
        rippleAddPlaceImage5 = (RelativeLayout)view.findViewById(R.id.rippleAddPlaceImage5);
        imgPlaceBanner = (ImageView)view.findViewById(R.id.imgPlaceBanner);
        imgPlaceImage1 = (ImageView)view.findViewById(R.id.imgPlaceImage1);
        imgPlaceImage2 = (ImageView)view.findViewById(R.id.imgPlaceImage2);
        imgPlaceImage3 = (ImageView)view.findViewById(R.id.imgPlaceImage3);
        imgPlaceImage4 = (ImageView)view.findViewById(R.id.imgPlaceImage4);
        imgPlaceImage5 = (ImageView)view.findViewById(R.id.imgPlaceImage5);
        edtPlaceName.setText(((EditPlaceActivity)getActivity()).PLACEITEM.getPlace_name());
        edtLongDescription.setText(((EditPlaceActivity)getActivity()).PLACEITEM.getLong_description());
        if(((EditPlaceActivity)getActivity()).PLACEITEM.getPlace_icon() != null && !((EditPlaceActivity)getActivity()).PLACEITEM.getPlace_icon().equals("")) {
            place_icon_image = ((EditPlaceActivity) getActivity()).PLACEITEM.getPlace_icon();
            // A path containing "http" is loaded as a URL, anything else as a local file; the five
            // tiles below use the same rule.
            if(place_icon_image.contains("http")){
                Picasso.with(getActivity()).load(place_icon_image).fit().into(imgPlaceBanner);
            }else {
                Picasso.with(getActivity()).load(new File(place_icon_image)).fit().into(imgPlaceBanner);
            }
        }
        // Tile n shows saved entry n only when the list reaches that index and the entry is not
        // empty.
        if( ((EditPlaceActivity)getActivity()).PLACEITEM.getImageList() != null) {
            ArrayList<String> item = ((EditPlaceActivity) getActivity()).PLACEITEM.getImageList();
            if (item.size() > 0 && !item.get(0).equals("")) {
               if(item.get(0).contains("http")){
                   Picasso.with(getActivity()).load(item.get(0)).fit().into(imgPlaceImage1);
               }else {
                   Picasso.with(getActivity()).load(new File(item.get(0))).fit().into(imgPlaceImage1);
               }
            }
            if (item.size() > 1 && !item.get(1).equals("")) {
                if(item.get(1).contains("http")){
                    Picasso.with(getActivity()).load(item.get(1)).fit().into(imgPlaceImage2);
                }else {
                    Picasso.with(getActivity()).load(new File(item.get(1))).fit().into(imgPlaceImage2);
                }
            }
            if (item.size() > 2 && !item.get(2).equals("")) {
                if(item.get(2).contains("http")){
                    Picasso.with(getActivity()).load(item.get(2)).fit().into(imgPlaceImage3);
                }else {
                    Picasso.with(getActivity()).load(new File(item.get(2))).fit().into(imgPlaceImage3);
                }
            }
            if (item.size() > 3 && !item.get(3).equals("")) {
                if(item.get(3).contains("http")){
                    Picasso.with(getActivity()).load(item.get(3)).fit().into(imgPlaceImage4);
                }else {
                    Picasso.with(getActivity()).load(new File(item.get(3))).fit().into(imgPlaceImage4);
                }
            }
            if (item.size() > 4 && !item.get(4).equals("")) {
                if(item.get(4).contains("http")){
                    Picasso.with(getActivity()).load(item.get(4)).fit().into(imgPlaceImage5);
                }else {
                    Picasso.with(getActivity()).load(new File(item.get(4))).fit().into(imgPlaceImage5);
                }
            }
        }

        autoCompleteMainCategoryAdapter = new AutoCompleteMainCategoryAdapter(getActivity(),R.layout.list_autosearch_add);
        autocompleteMainCategory.setAdapter(autoCompleteMainCategoryAdapter);
        mainCategoryAdapter = new MainCategoryAdapter(getActivity(),0,PrefUtils.MAINCATEGORY);
        spinnerMainCategory.setAdapter(mainCategoryAdapter);
        boolean isFirst = true;
        String subid = ((EditPlaceActivity)getActivity()).PLACEITEM.getSubcat_id();
        // Finds the saved subcategory in SUBCATEGORYLIST, then selects the first main category
        // whose id appears in its comma-separated maincat_id, or the first entry of all if that
        // list holds "0". Example: maincat_id "4,9" with MAINCATEGORY ids 2, 9, 4 selects index 1,
        // because the loop follows MAINCATEGORY's order.
        if(subid!= null && !subid.equals("")){
            for(int i = 0 ; i< PrefUtils.SUBCATEGORYLIST.size();i++){
                if(subid.equals(String.valueOf(PrefUtils.SUBCATEGORYLIST.get(i).getSubcat_id()))){
                    String mainCatId[] = PrefUtils.SUBCATEGORYLIST.get(i).getMaincat_id().split(",");
                    for(int spin = 0 ; spin<PrefUtils.MAINCATEGORY.size();spin++){
                        if (Arrays.asList(mainCatId).contains(String.valueOf(PrefUtils.MAINCATEGORY.get(spin).getMaincat_id()))
                                || Arrays.asList(mainCatId).contains("0") ) {
                            spinnerMainCategory.setSelection(spin);
                            isFirst = false;
                            break;
                        }
                    }
                    // Only the first subcategory with the saved id is used.
                    break;
                }
            }
        }
        // No saved subcategory, or no main category match: falls back to the first main category.
        if(PrefUtils.MAINCATEGORY!=null && PrefUtils.MAINCATEGORY.size()>0 && isFirst){
            spinnerMainCategory.setSelection(0);

        }
        // Needs a non-empty MAINCATEGORY, since with no selection the position is -1 and getItem
        // fails. The spinner and autocomplete both get the subcategories of the selected main
        // category, each from its own call.
        subCategortyAdapter = new SubCategortyAdapter(getActivity(),0,PrefUtils.getSubCategoryListByMainCategoryId(mainCategoryAdapter.getItem(spinnerMainCategory.getSelectedItemPosition()).getMaincat_id()));
        spinnerCategory.setAdapter(subCategortyAdapter);
        autocompleteCategoryAdapter = new AutoCompleteSubcategoryAdapter(getActivity(),R.layout.list_autosearch_add);
        autocompleteCategoryAdapter.setSubCategoryList(PrefUtils.getSubCategoryListByMainCategoryId(mainCategoryAdapter.getItem(spinnerMainCategory.getSelectedItemPosition()).getMaincat_id()));
        autocompleteCategory.setAdapter(autocompleteCategoryAdapter);

        // Package spinner over PrefUtils.PACKAGE_LIST; a saved package id of 0 leaves the default
        // selection.
        adapter = new CustomAdapter(getActivity(),R.layout.pck_model_item,PrefUtils.PACKAGE_LIST);
        spnPackage.setAdapter(adapter);
        if(((EditPlaceActivity)getActivity()).PLACEITEM.getPacakge_id()!=0) {
            for (int i = 0; i < PrefUtils.PACKAGE_LIST.size(); i++) {
                if (PrefUtils.PACKAGE_LIST.get(i).getId() ==
                        ((EditPlaceActivity) getActivity()).PLACEITEM.getPacakge_id()) {
                    spnPackage.setSelection(i);
                    break;
                }
            }
        }



    }

    @Override
    public void onClick(View view) {
        // Maps tiles 1 to 5 to slots 0 to 4 and the banner to slot 5; the slot is the gallery
        // request code and the offset added to CAPTURE_IMAGE.
        switch (view.getId()){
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

            case R.id.ripplePlaceBanner:
                chooseImageDialog(5);
                break;
        }
    }

    void chooseImageDialog(final int slot) {
        final CharSequence[] items = {"Take a Photo", "Choose from Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Set Profile Picture");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Has to come before setImageUri, which overwrites the slot with the new
                        // file path.
                        imageBeforeCapture = slot == 5 ? place_icon_image : imagePathString.get(slot);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri(slot));
                        startActivityForResult(cameraIntent, CAPTURE_IMAGE+slot);
                        break;
                    case 1:
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, ""), slot);
                        break;
                }
            }
        });
        builder.show();
    }

    public Uri setImageUri(int slot) {
        // mkdir creates only this last directory, under external storage.
        File dir = new File(Environment.getExternalStorageDirectory() + "/faithapp");
        if (!dir.exists())
            dir.mkdir();

        Date date = new Date();
        // Example: a clock value of 1234 for slot 3 gives the file image_1234_3.jpg, so repeated
        // captures for one slot get different files.
        String fname = date.getTime() + "_"+slot+".jpg";
        final File file = new File(Environment.getExternalStorageDirectory()+ "/faithapp/", "image_" + fname);
        // The path is stored as soon as the Uri is made; onActivityResult puts the slot's earlier
        // value back if the capture is cancelled.
        Uri imgUri = Uri.fromFile(file);
        String path = file.getAbsolutePath();
        // Slot 6 goes to the GPS icon, 5 to the banner, and 0 to 4 to imagePathString.
        if(slot == 6){
            place_GPSicon_image = path;
        }else if(slot == 5){
            place_icon_image = path;
        }else {
            imagePathString.set(slot, path);
        }
        return imgUri;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick changes nothing, and a cancelled capture
        // only undoes the path setImageUri stored.
        if (resultCode != Activity.RESULT_CANCELED) {
            String imagePath = "";
            // Gallery codes equal the slot index, so set(requestCode, ...) stores into the
            // matching slot and the matching tile shows the file.
            if (requestCode == 0) {
                Uri selectedImage = data.getData();
                String imgPath = getAbsolutePath(selectedImage);
                // A null or empty path leaves the slot and tile unchanged.
                if (imgPath != null && !imgPath.equals("")) {
                    imagePathString.set(requestCode, imgPath);
                    File file = new File(imgPath);
                    Picasso.with(getActivity()).load(file).fit().into(imgPlaceImage1);
                }
            } else if (requestCode == 1) {
                Uri selectedImage = data.getData();
                String imgPath = getAbsolutePath(selectedImage);
                if (imgPath != null && !imgPath.equals("")) {
                    imagePathString.set(requestCode, imgPath);
                    File file = new File(imgPath);
                    Picasso.with(getActivity()).load(file).fit().into(imgPlaceImage2);
                }
            } else if (requestCode == 2) {
                Uri selectedImage = data.getData();
                String imgPath = getAbsolutePath(selectedImage);
                if (imgPath != null && !imgPath.equals("")) {
                    imagePathString.set(requestCode, imgPath);
                    File file = new File(imgPath);
                    Picasso.with(getActivity()).load(file).fit().into(imgPlaceImage3);
                }
            } else if (requestCode == 3) {
                Uri selectedImage = data.getData();
                String imgPath = getAbsolutePath(selectedImage);
                if (imgPath != null && !imgPath.equals("")) {
                    imagePathString.set(requestCode, imgPath);
                    File file = new File(imgPath);
                    Picasso.with(getActivity()).load(file).fit().into(imgPlaceImage4);
                }
            } else if (requestCode == 4) {
                Uri selectedImage = data.getData();
                String imgPath = getAbsolutePath(selectedImage);
                if (imgPath != null && !imgPath.equals("")) {
                    imagePathString.set(requestCode, imgPath);
                    File file = new File(imgPath);
                    Picasso.with(getActivity()).load(file).fit().into(imgPlaceImage5);
                }
            } else if (requestCode == 5) {
                Uri selectedImage = data.getData();
                String imgPath = getAbsolutePath(selectedImage);
                if (imgPath != null && !imgPath.equals("")) {
                    place_icon_image = imgPath;
                    File file = new File(imgPath);
                    Picasso.with(getActivity()).load(file).fit().into(imgPlaceBanner);
                }
            }else if (requestCode == 6) {
                // the GPS icon request is not handled here
            }else if (requestCode >= CAPTURE_IMAGE) {
                // Reloads the path setImageUri stored for the slot; for example code 2003 reads
                // slot 3 and shows it in imgPlaceImage4.
                if (requestCode == CAPTURE_IMAGE) {
                    imagePath = imagePathString.get(0);
                    File file1 = new File(imagePath);
                    Picasso.with(getActivity()).load(file1).fit().into(imgPlaceImage1);
                } else if (requestCode == CAPTURE_IMAGE + 1) {
                    imagePath = imagePathString.get(1);
                    File file1 = new File(imagePath);
                    Picasso.with(getActivity()).load(file1).fit().into(imgPlaceImage2);

                }else if (requestCode == CAPTURE_IMAGE + 2) {
                    imagePath = imagePathString.get(2);
                    File file1 = new File(imagePath);
                    Picasso.with(getActivity()).load(file1).fit().into(imgPlaceImage3);

                }else if (requestCode == CAPTURE_IMAGE + 3) {
                    imagePath = imagePathString.get(3);
                    File file1 = new File(imagePath);
                    Picasso.with(getActivity()).load(file1).fit().into(imgPlaceImage4);

                }else if (requestCode == CAPTURE_IMAGE + 4) {
                    imagePath = imagePathString.get(4);
                    File file1 = new File(imagePath);
                    Picasso.with(getActivity()).load(file1).fit().into(imgPlaceImage5);
                }else if (requestCode == CAPTURE_IMAGE + 5) {
                    imagePath = place_icon_image;
                    File file1 = new File(imagePath);
                    Picasso.with(getActivity()).load(file1).fit().into(imgPlaceBanner);
                }
                System.out.println("Image Path ::" + imagePath);
            } else {
                // Codes outside 0 to 6 and below CAPTURE_IMAGE go to the base Fragment.
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode >= CAPTURE_IMAGE && imageBeforeCapture != null) {
            // A cancelled capture wrote no file, so the slot gets back what it held.
            if (requestCode == CAPTURE_IMAGE + 5) {
                place_icon_image = imageBeforeCapture;
            } else {
                imagePathString.set(requestCode - CAPTURE_IMAGE, imageBeforeCapture);
            }
        }
    }

    /**
     * Resolves a content Uri to a file path by querying its MediaStore DATA column and reading the
     * first row. Returns null when the query gives no cursor; getColumnIndexOrThrow throws if the
     * provider has no such column.
     */
    public String getAbsolutePath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if(cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return null;
    }

    /**
     * Copies the page's current state into PLACEITEM; each step checks its source first, so views
     * not yet created are skipped.
     */
    void setFirstData(){
        System.out.println("Destroy First...............");

        if(spinnerCategory!=null) {
            // The spinner's selected item is a SubCategoryItem, because subCategortyAdapter backs
            // the spinner; a main category without subcategories leaves none selected.
            SubCategoryItem item = (SubCategoryItem) spinnerCategory.getItemAtPosition(spinnerCategory.getSelectedItemPosition());
            ((EditPlaceActivity)getActivity()).PLACEITEM.setSubcat_id(item == null ? "" : String.valueOf(item.getSubcat_id()));
        }
        if(edtPlaceName!=null){
            ((EditPlaceActivity)getActivity()).PLACEITEM.setPlace_name(edtPlaceName.getText().toString().trim());
        }
        if(edtLongDescription!=null){
            ((EditPlaceActivity)getActivity()).PLACEITEM.setLong_description(edtLongDescription.getText().toString().trim());
        }
        // Empty banner or GPS paths keep PLACEITEM's existing values.
        if(place_icon_image!=null  && !place_icon_image.equals("")){
            ((EditPlaceActivity)getActivity()).PLACEITEM.setPlace_icon(place_icon_image);
        }
        if(place_GPSicon_image!=null  && !place_GPSicon_image.equals("")){
            ((EditPlaceActivity)getActivity()).PLACEITEM.setPlace_gps_icon(place_GPSicon_image);
        }
        if(imagePathString!=null){
            ((EditPlaceActivity)getActivity()).PLACEITEM.setImageList(imagePathString);
        }

        // The short description is replaced only when form rows exist; with none the saved pairs
        // stay.
        if (linCategoryForms != null && linCategoryForms.getChildCount() > 0) {

            ((EditPlaceActivity)getActivity()).PLACEITEM.setShort_description(getFormFieldData());
        }

        // The selected position indexes PrefUtils.PACKAGE_LIST, the list the package adapter was
        // built on.
        if(spnPackage!=null){
            ((EditPlaceActivity)getActivity()).PLACEITEM.setPacakge_id(PrefUtils.PACKAGE_LIST.get(spnPackage.getSelectedItemPosition()).getId());
        }

    }
    /**
     * Applies item[1] to every row. Each dropdown selects the first option equal to item[1], using
     * formField's option list for every row, and each text box gets item[1].
     */
    void setFormFieldData(InputFormField formField,String item[]) {
        for (int j = 0; j < linCategoryForms.getChildCount(); j++) {
            View v = linCategoryForms.getChildAt(j);
            // Only rows whose root is a LinearLayout are read, and only their direct children.
            if (v instanceof LinearLayout) {
                LinearLayout lin = (LinearLayout) v;
                for (int i = 0; i < lin.getChildCount(); i++) {
                    View view = lin.getChildAt(i);
                    if (view instanceof Spinner) {
                        Spinner spin = (Spinner) view;
                        String strings[] = formField.getValue();
                        for (int spinval = 0; spinval < strings.length; spinval++) {
                            if(strings[spinval].equals(item[1])){
                                spin.setSelection(spinval);
                                break;
                            }
                        }
                    } else if (view instanceof EditText) {
                        ((EditText) view).setText(item[1]);
                    }
                }
            }
        }
    }

    // Builds "id:value;id:value" from the form rows; the label's tag holds the field.
    public String getFormFieldData() {
        // Example: row 1 for field 3 with "Red" selected and row 2 for field 7 with text "abc"
        // give "3:Red;7:abc", because each label writes "id:" before its value.
        String data = "";
        for (int j = 0; j < linCategoryForms.getChildCount(); j++) {
            View v = linCategoryForms.getChildAt(j);
            if (v instanceof LinearLayout) {
                LinearLayout lin = (LinearLayout) v;
                for (int i = 0; i < lin.getChildCount(); i++) {
                    View view = lin.getChildAt(i);
                    if (view instanceof Spinner) {
                        Spinner spin = (Spinner) view;
                        // Adds the text of the selected option, taken from the same strings the
                        // row's ArrayAdapter shows.
                        data += spin.getSelectedItem().toString();
                        // The separator follows each value except the last row's, so no trailing
                        // ';' appears.
                        if(j < linCategoryForms.getChildCount()-1){
                            data += ";";
                        }
                    } else if (view instanceof EditText) {
                        EditText edt = (EditText) view;
                        data += edt.getText().toString().trim();
                        if(j < linCategoryForms.getChildCount()-1){
                            data += ";";
                        }
                    } else if (view instanceof TextView) {
                        TextView txt = (TextView) view;
                        InputFormField formField = (InputFormField) txt.getTag();
                        data += formField.getId() + ":";
                    }
                }
            }
        }
        return data;

    }

    /**
     * Keeps its own reference to the list and reads it in getCount, getItem and getView; each row
     * shows the category's cat_name.
     */
    class MainCategoryAdapter extends ArrayAdapter<CategoryItem> {
        List<CategoryItem> items;
        public MainCategoryAdapter(@NonNull Context context, int resource, @NonNull List<CategoryItem> objects) {
            super(context, resource, objects);
            items = objects;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused; each call inflates a new spinner_textview row.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_textview, null);
            TextView txtItem = (TextView) view.findViewById(R.id.txtItemText);
            txtItem.setText(items.get(position).getCat_name());
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public CategoryItem getItem(int position) {
            return items.get(position);
        }
    }

    /**
     * setListSubCategory replaces only the items field and not ArrayAdapter's own list, so
     * getCount, getItem and both view methods read items.
     */
    class SubCategortyAdapter extends ArrayAdapter<SubCategoryItem> {
        List<SubCategoryItem> items;
        public SubCategortyAdapter(@NonNull Context context, int resource, @NonNull List<SubCategoryItem> objects) {
            super(context, resource, objects);
            items = objects;
        }
        public void setListSubCategory(ArrayList<SubCategoryItem> subCategoryItems){
            items = subCategoryItems;
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_textview, null);
            TextView txtItem = (TextView) view.findViewById(R.id.txtItemText);
            txtItem.setText(items.get(position).getCat_name());
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public SubCategoryItem getItem(int position) {
            return items.get(position);
        }
    }
    /**
     * Shows each PackageItem of the list as a full pck_model_item row, both in the closed spinner
     * and in its dropdown.
     */
    class CustomAdapter extends ArrayAdapter<String> {

        public Resources res;
        PackageItem packageItem = null;
        LayoutInflater inflater;
        private Activity activity;
        /**
         * An untyped list; getCustomView casts each element to PackageItem.
         */
        private ArrayList data;
        public CustomAdapter(Activity activitySpinner, int textViewResourceId,
                             ArrayList objects) {
            super(activitySpinner, textViewResourceId, objects);
            activity = activitySpinner;
            data = objects;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View row = inflater.inflate(R.layout.pck_model_item, parent, false);
            packageItem = null;
            packageItem = (PackageItem) data.get(position);
            TextView txtId = (TextView) row.findViewById(R.id.txtPackageId);
            TextView txtName = (TextView) row.findViewById(R.id.txtPackageName);
            TextView txtCode = (TextView) row.findViewById(R.id.txtCode);
            TextView txtAmount = (TextView) row.findViewById(R.id.txtAmount);
            TextView txtDescription = (TextView) row.findViewById(R.id.txtDescription);
            TextView txtRemarks = (TextView) row.findViewById(R.id.txtremark);
            // The remarks text is set below, but the view stays hidden.
            txtRemarks.setVisibility(View.GONE);
            txtId.setText(String.valueOf(packageItem.getId()));
            txtName.setText(packageItem.getPkg_name());
            txtCode.setText(packageItem.getCode());
            txtAmount.setText(packageItem.getAmount());
            txtDescription.setText(packageItem.getDescription());
            txtRemarks.setText(packageItem.getRemarks());


            return row;
        }
    }
}
