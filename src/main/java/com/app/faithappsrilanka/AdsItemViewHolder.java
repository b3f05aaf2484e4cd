/*
 * Binds one list row to a PlaceItem: name, id, town and distance text, an icon, a promo badge and
 * a package badge loaded with Picasso, and two label and value pairs. The pairs come from the
 * place's subcategory, whose left and right form field ids name the labels through PrefUtils
 * lookups. The values for those labels are parsed from the place's short description. Because rows
 * are recycled, several branches overwrite or clear what a previous item left in the views.
 */
package com.app.faithappsrilanka;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class AdsItemViewHolder extends RecyclerView.ViewHolder {

	public TextView txtPlaceName, txtPlaceDistance, txtPlaceTown, txtUniqeId, txtLeft, txtRight;
	public ImageView imgPlaceImage, imgPrommo, imgPackageType;
	public TextView leftLableText, rightLabelText;

	public AdsItemViewHolder(View view) {
		super(view);

		// Views are found once per row view here, so binding does no tree searches.
		txtPlaceName = (TextView) view.findViewById(R.id.txtPlaceName);
		imgPlaceImage = (ImageView) view.findViewById(R.id.imgPlaceImage);
		txtPlaceDistance = (TextView) view.findViewById(R.id.txtPlaceDistance);
		txtPlaceTown = (TextView) view.findViewById(R.id.txtPlaceTown);
		imgPrommo = (ImageView) view.findViewById(R.id.imgPrommo);
		txtUniqeId = (TextView) view.findViewById(R.id.txtUniqeId);
		imgPackageType = (ImageView) view.findViewById(R.id.imgPackageType);
		txtLeft = (TextView) view.findViewById(R.id.txtLeft);
		txtRight = (TextView) view.findViewById(R.id.txtRight);
		leftLableText=(TextView)view.findViewById(R.id.leftLableText);
		rightLabelText=(TextView)view.findViewById(R.id.rightLabelText);
	}

	public void bindViewHolder(PlaceItem data) {

		txtPlaceName.setText(data.getPlace_name());
		txtUniqeId.setText(data.getUnique_id());

		// A missing or empty icon and a failed load both leave a random background colour in place
		// of the image; a missing icon also cancels and clears the image a recycled row still has.
		if (data.getPlace_icon() != null && !data.getPlace_icon().equals("")) {
			Picasso.with(itemView.getContext()).load(data.getPlace_icon()).into(imgPlaceImage, new Callback() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onError() {
					imgPlaceImage.setBackgroundColor(PrefUtils.getRandomColor());
				}
			});
		} else {
			Picasso.with(itemView.getContext()).cancelRequest(imgPlaceImage);
			imgPlaceImage.setImageDrawable(null);
			imgPlaceImage.setBackgroundColor(PrefUtils.getRandomColor());
		}
		if (data != null)
			txtPlaceTown.setText(data.getCity_name());

		PrefUtils.calculateDistance(itemView.getContext(), txtPlaceDistance, data);


		// The badge shows only for an is_promo of exactly "1", and its image is loaded only when
		// the shared PrefUtils.PROMO_ICON_IMAGE is non-empty.
		if (data.getIs_promo() != null && !data.getIs_promo().equals("") && data.getIs_promo().equals("1")) {
			imgPrommo.setVisibility(View.VISIBLE);
			if (PrefUtils.PROMO_ICON_IMAGE != null && !PrefUtils.PROMO_ICON_IMAGE.equals("")) {
				Picasso.with(itemView.getContext()).load(PrefUtils.PROMO_ICON_IMAGE).into(imgPrommo);
			}
		} else {
			imgPrommo.setVisibility(View.GONE);
		}

		PackageItem packageItem = PrefUtils.getPackageItemById(data.getPacakge_id());
		// With no matching package item, the badge's visibility is not touched.
		if (packageItem != null) {
			if (packageItem.getImage() != null && !packageItem.getImage().equals("")) {
				imgPackageType.setVisibility(View.VISIBLE);
				Picasso.with(itemView.getContext()).
						load(packageItem.getImage()).
						into(imgPackageType, new Callback() {
							@Override
							public void onSuccess() {

							}

							@Override
							public void onError() {
								// A failed load hides the badge instead of leaving an empty slot.
								imgPackageType.setVisibility(View.GONE);
							}
						});

			} else {
				imgPackageType.setVisibility(View.GONE);
			}

		}

		// Any exception in this block, such as a non-numeric subcategory id or field id, is
		// printed and stops the label updates where it happened.
		try{

			SubCategoryItem sub = null;
			int subCatId=0;
			if (data.getSubcat_id() != null && !data.getSubcat_id().equalsIgnoreCase("")) {
				subCatId = Integer.valueOf(data.getSubcat_id());
				sub = PrefUtils.getSubCategoryById(subCatId);
				// A subcategory whose left and right ids are both 0 has no fields, so the id is
				// reset to take the clearing branch below.
				if(sub.getLeft() == 0 && sub.getRight()==0)
					subCatId=0;
			}
			if(subCatId!=0){
				InputFormField left = PrefUtils.getFormDataById(sub.getLeft());
				InputFormField right = PrefUtils.getFormDataById(sub.getRight());

				if(left!=null)
					leftLableText.setText(left.getName());

				if(right!=null)
				rightLabelText.setText(right.getName());

				// Short description holds "fieldId:value" pairs separated by ';'
				String leftText = "";
				String rightText = "";
				// Example: "12:Red;15:Large" with left field id 12 and right id 15 gives leftText
				// "Red" and rightText "Large". Pieces that split into anything other than two
				// parts are skipped, and a later pair for the same id wins.
				String[] array = data.getShort_description().split(";");
				if (array != null && array.length > 0) {
					for (int i = 0; i < array.length; i++) {
						String[] innerArray = array[i].split(":");
						if (innerArray.length > 0) {
							if (left != null) {
								if (innerArray.length == 2 && Integer.valueOf(innerArray[0]) == left.getId())
									leftText = innerArray[1];
							}

							if (right != null) {
								if (innerArray.length == 2 && Integer.valueOf(innerArray[0]) == right.getId())
									rightText = innerArray[1];
							}
						}
					}
				}

				// A field with no value also has its label blanked, so the row shows no label
				// without a value.
				if(leftText!=null && !leftText.equals("")) {
					txtLeft.setText(leftText);
				}else {
					leftLableText.setText("");
					txtLeft.setText("");
				}

				if(rightText!=null && !rightText.equals("")) {
					txtRight.setText(rightText);
				}
				else {
					rightLabelText.setText("");
					txtRight.setText("");
				}
			}else{
				txtLeft.setText("");
				txtRight.setText("");
			}



		}
		catch(Exception e){
			e.printStackTrace();
		}


	}
}
