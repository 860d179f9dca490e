/*
 * Extends the Sceneform AR fragment to offer a fixed set of 3D models through a spinner and to
 * pass the chosen one to a Listener with its raw resource, scale and display name. It adds
 * write-storage to the permissions the base fragment requests, can check that permission, and can
 * open the app's system settings page. It can also hide plane rendering and the discovery prompt.
 * No selection is reported until init has been called with a spinner and a listener.
 */
package com.dorvira.murge.ui.record.ar;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;

import com.google.ar.core.Config;
import com.google.ar.sceneform.ux.ArFragment;
import com.dorvira.murge.R;

public class WritingArFragment extends ArFragment {
	private Listener mListener;

	/**
	 * arModels, arResources and resourceScale are parallel arrays indexed by spinner position, so
	 * they must keep the same length and order; position 1 reports the muffin resource with scale
	 * 0.2.
	 */
	private final String[] arModels = {
			"Cocktail",
			"Muffin",
			"Cake",
			"Cash Pile",
			"Plant"
	};

	private final int[] arResources = {
			R.raw.drink,
			R.raw.muffin,
			R.raw.cake,
			R.raw.money,
			R.raw.palmtree

	};

	private final float[] resourceScale = {
			1.0f,
			0.2f,
			0.15f,
			0.1f,
			0.7f
	};

	@Override
	public String[] getAdditionalPermissions() {
		final String[] s = super.getAdditionalPermissions();
		// A null result from the base class counts as empty; with two base permissions the result
		// has three, with write-storage first.
		final int length = null == s ? 0 : s.length;
		final String[] ret = new String[length + 1];
		ret[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;

		if (length > 0) {
			System.arraycopy(s, 0, ret, 1, s.length);
		}
		return ret;
	}

	public boolean hasWritePermission() {
		final int result = ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return PackageManager.PERMISSION_GRANTED == result;
	}

	public void launchPermissionSettings() {
		final Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package URI points the settings screen at this app's details page.
		intent.setData(Uri.fromParts("package", requireActivity().getPackageName(), null));
		requireActivity().startActivity(intent);
	}

	public void init(final Spinner modelSpinner, final Listener listener) {
		mListener = listener;

		modelSpinner.setVisibility(View.VISIBLE);

		final ArrayAdapter<String> adapter = new ArrayAdapter<>(
				getActivity(), R.layout.item_ar_spinner, arModels);
		adapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		modelSpinner.setAdapter(adapter);
		modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
				mListener.onModelSelected(arResources[position], resourceScale[position], arModels[position]);
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) { }
		});

		modelSpinner.setSelection(0);

		// Auto focus mode
		final Config config = getArSceneView().getSession().getConfig();
		config.setFocusMode(Config.FocusMode.AUTO);
		getArSceneView().getSession().configure(config);
	}

	@Override
	protected void onWindowFocusChanged(final boolean hasFocus) {
		// Do nothing...
	}

	public void setUIVisible(final boolean visible) {
		getArSceneView().getPlaneRenderer().setVisible(visible);
		// Hiding also hides the plane discovery prompt and removes its instruction view; showing
		// only turns plane rendering back on.
		if (!visible) {
			getPlaneDiscoveryController().hide();
			getPlaneDiscoveryController().setInstructionView(null);
		}
	}

	public interface Listener {
		void onModelSelected(int arResource, float scale, String name);
	}
}
