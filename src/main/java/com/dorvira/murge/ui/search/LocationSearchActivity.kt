/*
 * Lets the user pick a location and hands it back to the caller as a Serializable LocationVO extra
 * under EXTRA_LOCATION_OBJECT with RESULT_OK. When the screen is created, it fills the list with
 * nearby places from the Places current-place call, which runs only once fine-location permission
 * is granted. As the user types, it replaces that list with autocomplete predictions, and an empty
 * query brings the nearby list back. A chosen prediction first has its coordinates fetched before
 * the activity finishes, while a nearby place is returned at once. toggleVisibility switches
 * between the list and a single status text that carries the loading, empty and error messages.
 */
package com.dorvira.murge.ui.search

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import butterknife.OnClick
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.dorvira.mark2ui.BaseActivity
import com.dorvira.mark2ui.UiUtil
import com.dorvira.model.data.vo.LocationVO
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts
import com.dorvira.murge.view.FlexibleDividerDecoration
import com.dorvira.murge.view.HorizontalDividerItemDecoration
import com.dorvira.murge.view.TitleBar
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions
import java.util.Arrays

/**
 * PermissionsDispatcher generates doNearSearchWithPermissionCheck and the two-argument
 * onRequestPermissionsResult used below from the annotated methods of this class.
 */
@RuntimePermissions
class LocationSearchActivity : BaseActivity() {

    /**
     * Created in onCreate; every later use goes through !!, so onCreate must have run before any
     * search or fetch starts.
     */
    private var mPlacesClient: PlacesClient? = null
    /**
     * Nearby places, appended on each successful doNearSearch; kept as the fallback list whenever
     * the query is empty.
     */
    val locations = ArrayList<LocationVO>()
    /**
     * Predictions for the latest current query; cleared and refilled by each response that still
     * matches the text.
     */
    val autocompleteLocations = ArrayList<LocationVO>()
    /**
     * Assigned in onCreate; its onSelected decides whether a location is returned directly or
     * fetched first.
     */
    var adapter: LocationItemAdapter? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_location)
        ButterKnife.bind(this)

        // Start with the status text showing and the list hidden until some results arrive.
        toggleVisibility(true)

        MurgeFonts.setStyle(findViewById(R.id.search_edit) as TextView, MurgeFonts.Style.LIGHT)

        MurgeFonts.setStyle(findViewById(R.id.loading_text) as TextView, MurgeFonts.Style.LIGHT_ITALIC)
        (findViewById(R.id.search_top_bar) as TitleBar).setTitleText(getString(R.string.choose_location))

        val thisActivity = this
        val mLayoutManager = LinearLayoutManager(thisActivity)
        (findViewById(R.id.search_list) as RecyclerView).setLayoutManager(mLayoutManager)

        // The adapter starts out bound to the nearby list; setItems later swaps it between the
        // nearby and autocomplete lists.
        adapter = object : LocationItemAdapter(thisActivity, locations, getString(R.string.error_location), getString(R.string.error_location_title)) {

            override fun onSelected(location: LocationVO?) {
                if (location != null) {
                    // Predictions are completed through getPlaceDetails, which fills latitude and
                    // longitude before returning the result; other entries are returned as they
                    // are.
                    if (location.isAutoPrediction) {
                        getPlaceDetails(location)
                    } else {
                        val result = Intent()
                        // The cast selects the Serializable overload of putExtra, which is the
                        // type the caller reads back under EXTRA_LOCATION_OBJECT.
                        result.putExtra(EXTRA_LOCATION_OBJECT, location as java.io.Serializable)
                        setResult(Activity.RESULT_OK, result)
                        finish()
                    }
                }
            }
        }
        (findViewById(R.id.search_list) as RecyclerView).setAdapter(adapter)
        (findViewById(R.id.search_list) as RecyclerView).addItemDecoration(
                HorizontalDividerItemDecoration.Builder(thisActivity)
                        .paintProvider(adapter as FlexibleDividerDecoration.PaintProvider)
                        .marginResId(R.dimen.recycler_view_decorator_margin_right, R.dimen.recycler_view_decorator_margin_right)
                        .build())

        // initialize must run before createClient; the API key comes from a string resource.
        Places.initialize(this.getApplicationContext(), getString(R.string.google_api_key));
        mPlacesClient = Places.createClient(this)


        // The generated wrapper calls doNearSearch when the permission is already held and
        // otherwise asks for it, with the answer arriving in onRequestPermissionsResult.
        doNearSearchWithPermissionCheck()
        // While the permission request is pending or refused, show the denial text; a later grant
        // replaces it through doNearSearch.
        if (ActivityCompat.checkSelfPermission(thisActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            toggleVisibility(true)
            (findViewById(R.id.loading_text) as TextView).setText(getString(R.string.permission_denied_location))
        }

        (findViewById(R.id.search_edit) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                // trim with it <= ' ' strips spaces and control characters, so a query made only
                // of whitespace counts as empty.
                if (TextUtils.isEmpty((findViewById(R.id.search_edit) as EditText).getText().toString().trim({ it <= ' ' }))) {
                    // An empty query with nearby results shows the nearby list again in place of
                    // any predictions.
                    if (locations.size > 0) {
                        toggleVisibility(false)
                        adapter!!.setItems(locations)
                    } else {
                        // The adapter is still reset so stale predictions don't remain behind the
                        // status text.
                        adapter!!.setItems(locations)
                        // The message depends on the permission: without it the user sees the
                        // denial text, with it the user sees that nothing was found nearby.
                        if (ActivityCompat.checkSelfPermission(thisActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            (findViewById(R.id.loading_text) as TextView).setText(getString(R.string.permission_denied_location))
                        } else {
                            (findViewById(R.id.loading_text) as TextView).setText(getString(R.string.location_none_found_near_you))
                        }
                        toggleVisibility(true)
                    }
                } else {
                    // Each edit issues a new request with the untrimmed text; replies to older
                    // text are dropped inside doSearch.
                    toggleVisibility(true);
                    doSearch((findViewById(R.id.search_edit) as EditText).getText().toString())
                }
            }
        })

        (findViewById(R.id.search_edit) as EditText).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, i: Int, keyEvent: KeyEvent?): Boolean {
                var handled = false
                // The Search key hides the keyboard and repeats the empty or non-empty branch;
                // returning true consumes the action, and other actions fall through with false.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow((findViewById(R.id.search_edit) as EditText).getWindowToken(), 0)

                    if (TextUtils.isEmpty((findViewById(R.id.search_edit) as EditText).getText().toString().trim({ it <= ' ' }))) {
                        // Unlike afterTextChanged, this branch shows the list even when the nearby
                        // list is empty.
                        toggleVisibility(false)
                        adapter!!.setItems(locations)
                    } else {
                        toggleVisibility(true)
                        doSearch((findViewById(R.id.search_edit) as EditText).getText().toString())
                    }
                    handled = true
                }
                return handled
            }
        })

    }

    /**
     * Reached through the generated wrapper; the check below returns early with the disabled
     * prompt if the permission isn't held.
     */
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    fun doNearSearch() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            this.runOnUiThread(object : Runnable{
                override fun run() {
                    toggleVisibility(true)
                    (findViewById(R.id.loading_text) as TextView).setText(getString(R.string.location_disabled_prompt))
                }
            })
            return
        }
        (findViewById(R.id.loading_text) as TextView).setText(getString(R.string.location_loading))

        // Use fields to define the data types to return.
        val placeFields = Arrays.asList(Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG, Place.Field.ID);

        // Use the builder to create a FindCurrentPlaceRequest.
        val request = FindCurrentPlaceRequest.builder(placeFields).build();

        // Requests name, address, coordinates and ID for the places around the device, which come
        // back as likelihood entries.
        val placeResponse = mPlacesClient!!.findCurrentPlace(request)

        // Each likelihood becomes a LocationVO appended in response order, with no sorting or
        // de-duplication here.
        placeResponse.addOnSuccessListener({ task: FindCurrentPlaceResponse ->
            for (placeLikelihood in task.placeLikelihoods) {
                val currPlace = placeLikelihood.place
                Log.i("", String.format("Place '%s' has likelihood: %f", currPlace.getName(), placeLikelihood.likelihood));
                val loc = LocationVO(placeLikelihood)
                locations.add(loc)
            }
            this.runOnUiThread(object : Runnable{
                override fun run() {
                    // For example, three likelihoods show a list of three rows, and zero
                    // likelihoods show the nearby none-found message.
                    if (locations.size > 0) {
                        adapter!!.setItems(locations)
                        (findViewById(R.id.loading_text) as TextView).setText(getString(R.string.location_loading))
                        toggleVisibility(false)
                    } else {
                        (findViewById(R.id.loading_text) as TextView).setText(getString(R.string.location_none_found_near_you))
                        toggleVisibility(true)
                    }
                }
            })

        }).addOnFailureListener {
            // Any failure of the current-place call leaves the list hidden and shows the disabled
            // prompt.
            this.runOnUiThread(object : Runnable{
                override fun run() {
                    toggleVisibility(true)
                    (findViewById(R.id.loading_text) as TextView).setText(getString(R.string.location_disabled_prompt))
                }
            })
        }
    }

    /**
     * Called by the generated code when the user refuses; the list stays hidden behind the denial
     * message.
     */
    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    fun showDeniedForLocation() {
        toggleVisibility(true)
        (findViewById(R.id.loading_text) as TextView).setText(getString(R.string.permission_denied_location))
    }

    /**
     * Shows the same message as a plain denial, since the generated code won't ask again.
     */
    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    fun showNeverAskForLocation() {
        toggleVisibility(true)
        (findViewById(R.id.loading_text) as TextView).setText(getString(R.string.permission_denied_location))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the grant result to the generated dispatcher, which then calls doNearSearch or one
        // of the two denial handlers.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * A new session token is made for each query, so every keystroke starts its own autocomplete
     * session.
     */
    private fun doSearch(s: String) {
        // Create a new token for the autocomplete session.
        val token = AutocompleteSessionToken.newInstance()

        // Use the builder to create a FindAutocompletePredictionsRequest.
        val request = FindAutocompletePredictionsRequest.builder()
                .setSessionToken(token)
                .setQuery(s)
                .build();



        mPlacesClient!!.findAutocompletePredictions(request).addOnSuccessListener({ response ->
            if ((findViewById(R.id.search_edit) as EditText).getText().toString() != s) return@addOnSuccessListener
            autocompleteLocations.clear()
            for (prediction in response.autocompletePredictions) {
                val loc = LocationVO(prediction)
                autocompleteLocations.add(loc)
            }
            this.runOnUiThread(object : Runnable{
                override fun run() {
                    if (autocompleteLocations.size > 0) {
                        adapter!!.setItems(autocompleteLocations)
                        (findViewById(R.id.loading_text) as TextView).setText(getString(R.string.location_loading))
                        toggleVisibility(false)
                    } else {
                        // No predictions: the adapter is emptied and the search-specific
                        // none-found message is shown.
                        adapter!!.setItems(autocompleteLocations)
                        (findViewById(R.id.loading_text) as TextView).setText(getString(R.string.location_none_found_search))
                        toggleVisibility(true)
                    }
                }
            })
        }).addOnFailureListener {
            // A failure for text that is no longer in the field is ignored, so it can't hide newer
            // results.
            if ((findViewById(R.id.search_edit) as EditText).getText().toString() != s) return@addOnFailureListener
            this.runOnUiThread(object : Runnable{
                override fun run() {
                    toggleVisibility(true)
                    (findViewById(R.id.loading_text) as TextView).setText(getString(R.string.location_disabled_prompt))
                }
            })
        }
    }

    /**
     * true shows the status text and hides the list, and false does the reverse, so exactly one of
     * the two is visible after each call.
     */
    fun toggleVisibility(inProgress: Boolean) {
        if (inProgress) {
            (findViewById(R.id.search_list) as RecyclerView).setVisibility(View.GONE)
            (findViewById(R.id.loading_text) as TextView).setVisibility(View.VISIBLE)
        } else {
            (findViewById(R.id.search_list) as RecyclerView).setVisibility(View.VISIBLE)
            (findViewById(R.id.loading_text) as TextView).setVisibility(View.GONE)
        }
    }

    /**
     * Only ID and LAT_LNG are requested; the other fields of locationVO keep the values already
     * set on it.
     */
    private fun getPlaceDetails(locationVO: LocationVO) {
        val placeId = locationVO.locationId
        // Specify the fields to return.
        val placeFields = Arrays.asList(Place.Field.ID, Place.Field.LAT_LNG)

        // Construct a request object, passing the place ID and fields array.
        val request = FetchPlaceRequest.builder(placeId, placeFields).build()

        mPlacesClient!!.fetchPlace(request).addOnSuccessListener { response ->
                    val place = response.place
                    // A place without coordinates is returned as 0.0, 0.0.
                    locationVO.latitude = place.latLng?.latitude ?: 0.0
                    locationVO.longitude = place.latLng?.longitude ?: 0.0
                    // The same VO held in autocompleteLocations is updated in place and then
                    // returned.
                    val result = Intent()
                    result.putExtra(EXTRA_LOCATION_OBJECT, locationVO as java.io.Serializable)
                    setResult(Activity.RESULT_OK, result)
                    finish()
        }.addOnFailureListener {
            // On failure the activity stays open with the list hidden; editing the query brings
            // results back.
            toggleVisibility(true)
            (findViewById(R.id.loading_text) as TextView).setText(getString(R.string.location_disabled_prompt))
        }
    }

    @OnClick(R.id.back_left_icon)
    fun back(){
        // The keyboard is hidden before leaving so it doesn't stay over the previous screen; no
        // result is set, so the caller receives RESULT_CANCELED.
        UiUtil.hideKeyboard(findViewById(R.id.search_edit) as View)
        onBackPressed()
    }

    companion object {

        /**
         * The Intent key under which callers read the chosen LocationVO.
         */
        const val EXTRA_LOCATION_OBJECT = "com.dorvira.murge.LOCATION_OBJECT"
    }

}
