package com.belrero.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrero.entity.CCTV;
import com.belrero.gst.R;
import com.belrero.widget.image.BelreroImageView;

/**
 * One camera snapshot with its name, a favourite toggle and a refresh button; the toggle and the
 * refresh are handed to the ICCTVDialogInfaterface.
 */
public class CCTVDialog extends Dialog {
	private TextView tvName;
	private ToggleButton tbFav;
	private BelreroImageView img;
	private CCTV cctv;
	private ICCTVDialogInfaterface face;

	public interface ICCTVDialogInfaterface {
		/** the favourite of a camera is to be removed */
		void delFav(String id);

		/** favourite toggled to isCheck; the button lets the caller set it back on failure */
		void onLeftClick(CCTV data, CompoundButton button, boolean isCheck);

		/** refresh of picture index of the camera */
		void onRightClick(CCTV data, int index);
	}

	public CCTVDialog(Context context) {
		super(context, R.style.base_cctvdialog_style);
		setContentView(R.layout.belrero_dialog_cctv);
		setCanceledOnTouchOutside(true);
		tvName = (TextView) findViewById(R.id.belrero_tvCCTVName);
		tbFav = (ToggleButton) findViewById(R.id.belrero_tbCCTVFav);
		img = (BelreroImageView) findViewById(R.id.belrero_imgCCTV);
		img.setScaleEnabled(false);
		Button btnRefresh = (Button) findViewById(R.id.belrero_btnCCTVRefresh);
		// a click, not a check listener: a caller setting the toggle back must not fire it again
		tbFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (face != null && cctv != null)
					face.onLeftClick(cctv, tbFav, tbFav.isChecked());
			}
		});
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (face != null && cctv != null)
					face.onRightClick(cctv, 0);
				showImage();
			}
		});
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setData(CCTV data) {
		cctv = data;
		tvName.setText(data.getPoiName());
		tbFav.setChecked(data.getIsfav());
		showImage();
	}

	/** A broken camera, or one without a picture, shows the no-data image. */
	private void showImage() {
		String url = cctv == null ? null : cctv.getImageurl();
		if (cctv == null || cctv.getIsbeak() || url == null || url.length() == 0)
			img.getImageView().setImageResource(R.drawable.base_cctv_nodata);
		else
			img.setImageUrlNotCache(url, R.drawable.base_cctv_nodata);
	}

	public void setInterface(ICCTVDialogInfaterface face) {
		this.face = face;
	}
}
