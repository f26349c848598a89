/*
 * Embeds a libGDX-rendered floor plan in an Android fragment and drives it from native controls: a
 * route panel with origin and destination, a search button, a favorite/visited filter dialog and a
 * clear button. configure builds a FloorplanCreator, seeding it with places from the arguments
 * when there are any, and setButtonsListeners embeds its view through initializeForView and wires
 * the controls. Search screens started with request codes 200, 201 and 202 come back with a
 * company id or a place type and info pair, which onActivityResult turns into place ids through
 * the database. Tapping a stand on the plan calls back through floorplanListener, which opens a
 * dialog offering the stand as origin or destination and listing its companies. A route is
 * requested only once both ends are set.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Floorplan;
import net.lanranor.model.Place;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BottomImageButton;
import net.lanranor.views.ColoredImageView;

public class FloorPlanInteractiveFragment extends AndroidFragmentApplication {

    /**
     * Argument key under which newInstance stores the place list; configure reads it once and then
     * overwrites it with null.
     */
    private static final String STAND_ID = "standId";
    /**
     * Static, so it is shared by every instance of this fragment; configure replaces it, and
     * onActivityResult, the button lambdas and the filter dialog all act on whichever creator was
     * built last.
     */
    private static FloorplanCreator mFloorplan;
    @Bind(R.id.floorplan_navigation)
    public LinearLayout floorplanNavigation;
    @Bind(R.id.floorplan_route)
    public LinearLayout floorplanRoute;
    @Bind(R.id.clear_button)
    public BottomImageButton clearButton;
    @Bind(R.id.route_button)
    public BottomImageButton routeButton;
    @Bind(R.id.make_route)
    public ImageButton makeRoute;
    @Bind(R.id.search_button)
    public BottomImageButton searchButton;
    @Bind(R.id.filter_button)
    public BottomImageButton filterButton;
    @Bind(R.id.from)
    public EditText editFrom;
    @Bind(R.id.to)
    public EditText editTo;
    private String mScreenName = "Floorplan";
    private AppgradeDatabase mDatabase;
    private View mView;
    private boolean mShowFavorite = true;
    private boolean mShowVisited = true;
    /**
     * Holds {max, min} zoom in that order, parsed from string resources by setSizeZoom and handed
     * to FloorplanCreator.
     */
    private float[] size_zoom;
    /**
     * Route endpoints, set either from a search result or from the stand dialog; showPath does
     * nothing until both are non-null.
     */
    private Stand standFrom = null;
    private Stand standTo = null;
    /**
     * The stand dialog now on screen, used by its own buttons to dismiss it; it is assigned only
     * when the posted show() runs, not when onStandClick returns.
     */
    private AlertDialog alertDialog;

    /**
     * Places passed here make configure use the FloorplanCreator constructor that takes them,
     * instead of the one without places.
     */
    public static FloorPlanInteractiveFragment newInstance(ArrayList<Place> places) {
        FloorPlanInteractiveFragment floorplan = new FloorPlanInteractiveFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(STAND_ID, places);
        floorplan.setArguments(arguments);
        return floorplan;
    }

    private void setSizeZoom() {
        // parseFloat throws NumberFormatException if either resource string is not a number, so
        // both must hold plain decimal values.
        Float max_zoom = Float.parseFloat(ResourceManager.getString(R.string.floorplan_max_zoom));
        Float min_zoom = Float.parseFloat(ResourceManager.getString(R.string.floorplan_min_zoom));
        size_zoom = new float[]{max_zoom, min_zoom};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDatabase = AppgradeDatabase.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated, bound and configured only on the first call; later calls return
        // the same view, so the floor plan is not rebuilt and listeners are not attached twice.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_floorplan, container, false);
            ButterKnife.bind(this, mView);
        } else {
            return mView;
        }

        configure();
        return mView;
    }

    private void configure() {
        setHasOptionsMenu(true);
        setSizeZoom();
        floorplanRoute.setBackgroundColor(AppgradeApplication.mainColor);
        floorplanNavigation.setBackgroundColor(AppgradeApplication.mainColor);
        BitmapUtils.tintCompoundColoredDrawables(editFrom, getResources().getColor(android.R.color.black));
        BitmapUtils.tintCompoundColoredDrawables(editTo, getResources().getColor(android.R.color.black));
        editFrom.setHint(ResourceManager.getString(R.string.floorplan_origin_choose));
        editTo.setHint(ResourceManager.getString(R.string.floorplan_destination_choose));

        ArrayList<Place> standId = null;

        if (getArguments() != null) {
            standId = (ArrayList<Place>) getArguments().getSerializable(STAND_ID);
        }

        if (standId != null) {
            mFloorplan = new FloorplanCreator(getActivity(), standId, size_zoom, floorplanListener);
        } else {
            mFloorplan = new FloorplanCreator(getActivity(), size_zoom, floorplanListener);
        }
        // Arguments are handed back to a recreated fragment, so clearing the list here keeps a
        // recreated fragment from being seeded with the same initial places again.
        getArguments().putSerializable(STAND_ID, null);

        if (mFloorplan != null) {
            mFloorplan.setProgressDialog();
        }

        setButtonsListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).configureActionBar(ResourceManager.getTitle(Floorplan.retrieveFloorplanType()));
    }

    @Override
    public void onStart() {
        ((BaseActivity) getActivity()).setBannerBehavior(View.GONE);
        super.onStart();
    }

    private void setButtonsListeners() {
        // initializeForView starts the libGDX application with mFloorplan as its listener and
        // returns the rendering view, which is placed inside the gdxView container.
        View view = initializeForView(mFloorplan, new AndroidApplicationConfiguration());
        FrameLayout gdxView = (FrameLayout) mView.findViewById(R.id.gdxView);
        gdxView.addView(view);

        // Without stands the whole navigation bar is hidden, so route, search, filter and clear
        // are all unavailable.
        if (!Floorplan.hasStands()) {
            floorplanNavigation.setVisibility(View.GONE);

        } else {
            // When this flag is set only the route button is hidden; the from and to fields and
            // makeRoute then get no listeners.
            boolean disableRoute = ResourceManager.getFlag("floorplan_route_disable");

            if (disableRoute) {
                routeButton.setVisibility(View.GONE);
            } else {
                routeButton.setColorFilter(AppgradeApplication.mainTextColor);
                routeButton.setOnClickListener(v -> showRouteView());
                // The field opens the search screen instead of taking typed text; returning true
                // consumes every touch, so the keyboard never opens. Request code 201 marks the
                // result as the origin.
                editFrom.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startActivityForResult(new Intent(getActivity(),
                                FloorplanSearchActivity.class), 201);
                    }
                    return true;
                });

                // Same as the origin field, but request code 202 marks the result as the
                // destination.
                editTo.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startActivityForResult(new Intent(getActivity(),
                                FloorplanSearchActivity.class), 202);
                    }
                    return true;
                });

                makeRoute.setOnClickListener(v -> showPath());
                // setBackgroundTintList needs API 21, so older devices keep the button's default
                // background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // All four states map to the same color, so the tint stays mainTextColor
                    // whether the button is enabled, disabled or pressed.
                    int[][] states = {new int[]{android.R.attr.state_enabled},
                            new int[]{-android.R.attr.state_enabled},
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_pressed}
                    };

                    int layerListColor = AppgradeApplication.mainTextColor;

                    int[] colors = new int[]{
                            layerListColor,
                            layerListColor,
                            layerListColor,
                            layerListColor,
                    };

                    ColorStateList myList = new ColorStateList(states, colors);
                    makeRoute.setBackgroundTintList(myList);
                }
            }

            // Turns both highlights off and redraws, but leaves mShowFavorite and mShowVisited
            // unchanged, so the next filter dialog still shows the earlier toggle states.
            clearButton.setOnClickListener(v -> {
                mFloorplan.setProgressDialog();
                mFloorplan.showFavoritedStands(false);
                mFloorplan.showVisitedStands(false);
                mFloorplan.redraw();
            });
            clearButton.setColorFilter(AppgradeApplication.mainTextColor);
            searchButton.setColorFilter(AppgradeApplication.mainTextColor);
            filterButton.setColorFilter(AppgradeApplication.mainTextColor);

            // Search and filter are offered only when some exhibitor has a stand; otherwise the
            // whole bar is hidden, which also hides the route and clear buttons just set up.
            if (mDatabase.hasExhibitorsWithStands()) {
                filterButton.setOnClickListener(v -> showFilterDialog());
                searchButton.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(),
                        FloorplanSearchActivity.class), 200));
            } else {
                floorplanNavigation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The icon toggles only flip mShowFavorite and mShowVisited; the floor plan is updated only
     * when the positive button is pressed. Closing the dialog another way keeps the flipped flags
     * without changing the plan, so the next dialog opens with them.
     */
    private void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View filterView = inflater.inflate(R.layout.dialog_floorplan_filter, null);
        builder.setView(filterView);
        builder.setTitle(ResourceManager.getString(R.string.floorplan_filter_title));

        builder.setPositiveButton(ResourceManager.getString(R.string.floorplan_filter_button),
                (dialog, which) -> {
                    mFloorplan.showFavoritedStands(mShowFavorite);
                    mFloorplan.showVisitedStands(mShowVisited);
                });
        TextView favoriteText = (TextView) filterView.findViewById(R.id.floorplan_favorite_text);
        favoriteText.setText(ResourceManager.getString(R.string.floorplan_filter_favorite));
        final ImageButton favoriteButton = (ImageButton) filterView.findViewById(R.id.floorplan_favorite_button);
        favoriteButton.setImageDrawable(getResources().getDrawable(mShowFavorite ? R.drawable.btn_floorplan_favorite : R.drawable.btn_floorplan_favorite_off));

        favoriteButton.setOnClickListener(v -> {
            mShowFavorite = !mShowFavorite;
            favoriteButton.setImageDrawable(getResources().getDrawable(mShowFavorite ? R.drawable.btn_floorplan_favorite : R.drawable.btn_floorplan_favorite_off));
        });

        TextView visitedText = (TextView) filterView.findViewById(R.id.floorplan_visited_text);
        visitedText.setText(ResourceManager.getString(R.string.floorplan_filter_visited));
        final ImageButton visitedButton = (ImageButton) filterView.findViewById(R.id.floorplan_visited_button);
        visitedButton.setImageDrawable(getResources().getDrawable(mShowVisited ? R.drawable.btn_floorplan_visited : R.drawable.btn_floorplan_visited_off));

        visitedButton.setOnClickListener(v -> {
            mShowVisited = !mShowVisited;
            visitedButton.setImageDrawable(getResources().getDrawable(mShowVisited ? R.drawable.btn_floorplan_visited : R.drawable.btn_floorplan_visited_off));
        });

        builder.show();
    }

    private void showRouteView() {
        // Toggles the route panel: GONE becomes VISIBLE, anything else becomes GONE.
        if (floorplanRoute.getVisibility() == View.GONE) {
            floorplanRoute.setVisibility(View.VISIBLE);
        } else {
            floorplanRoute.setVisibility(View.GONE);
        }
    }


    /**
     * Setting either endpoint immediately tries to draw the route, so choosing the second end
     * draws it without pressing makeRoute.
     */
    private void setStandFrom(Stand standFrom) {
        this.standFrom = standFrom;
        editFrom.setText(standFrom.getExhibitorName());
        showPath();
    }

    private void setStandTo(Stand standTo) {
        this.standTo = standTo;
        editTo.setText(standTo.getExhibitorName());
        showPath();
    }

    /**
     * Both endpoints are pushed to the creator before showPath, so the route always uses the
     * current pair; with one end missing nothing happens.
     */
    private void showPath() {
        if (standFrom != null && standTo != null) {
            mFloorplan.setStandFrom(standFrom);
            mFloorplan.setStandTo(standTo);
            mFloorplan.showPath();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled searches are ignored; with RESULT_OK, data is read without a null check.
        if (resultCode == Activity.RESULT_OK) {
            Cursor cursor = null;
            ArrayList<Place> places = new ArrayList<>();
            // A companyId extra wins over the place pair, and the pair is used only when both
            // placeType and placeInfo are present; with neither, cursor stays null and places
            // stays empty.
            if (data.hasExtra("companyId")) {
                long companyId = data.getExtras().getLong("companyId");
                cursor = mDatabase.retrievePlaceByCompanyId(companyId);
            } else if (data.hasExtra("placeType") && data.hasExtra("placeInfo")) {
                String placeType = data.getExtras().getString("placeType");
                String placeInfo = data.getExtras().getString("placeInfo");
                cursor = mDatabase.retrievePlaceByTypeAndInfo(placeType, placeInfo);
            }

            if (cursor != null) {
                // Only the _id column is read, so each Place carries just its id.
                while (cursor.moveToNext()) {
                    Place place = new Place();
                    place.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    places.add(place);
                }
            }

            // Code 200 comes from the search button; its results are passed on only once
            // FloorplanCreator.doneLoading is true, otherwise they are dropped.
            if (requestCode == 200) {
                if (FloorplanCreator.doneLoading) {
                    mFloorplan.startWithStandToSearch(places);
                }
            } else {
                // Takes the first matching place only. An empty result (no row for the company or
                // place) is ignored.
                if (places.isEmpty()) {
                    return;
                }
                // Example: a company with two placed stands yields two rows, and only the first
                // row's stand becomes the endpoint.
                long placeId = places.get(0).getId();
                Stand stand = mFloorplan.getStand(placeId);

                if (requestCode == 201) {
                    setStandFrom(stand);
                } else if (requestCode == 202) {
                    setStandTo(stand);
                }
            }
        }
    }

    /**
     * Called by the floor plan when a stand is tapped; builds a dialog with origin and destination
     * buttons, one row per company at the stand, and an OK button.
     */
    private FloorplanListener floorplanListener = new FloorplanListener() {

        @Override
        public void onStandClick(Stand stand) {
            AlertDialog.Builder standBuilder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View standView = inflater.inflate(R.layout.dialog_floorplan_stand, null);

            ((TextView) standView.findViewById(R.id.stand_route)).setText(ResourceManager.getString(R.string.floorplan_stand_direction));
            ((TextView) standView.findViewById(R.id.stand_detail)).setText(ResourceManager.getString(R.string.floorplan_stand_detail));

            Button btnFrom = (Button) standView.findViewById(R.id.from);
            Button btnTo = (Button) standView.findViewById(R.id.to);

            btnFrom.setText(ResourceManager.getString(R.string.floorplan_origin));
            btnFrom.setTextColor(AppgradeApplication.listSectionColor);
            btnTo.setText(ResourceManager.getString(R.string.floorplan_destination));
            btnTo.setTextColor(AppgradeApplication.listSectionColor);

            BitmapUtils.tintCompoundColoredDrawables(btnFrom, AppgradeApplication.listSectionColor);
            BitmapUtils.tintCompoundColoredDrawables(btnTo, AppgradeApplication.listSectionColor);

            // Picking an end also tries to draw the route, then closes the dialog through the
            // alertDialog field.
            btnFrom.setOnClickListener(v -> {
                setStandFrom(stand);
                alertDialog.dismiss();
            });

            btnTo.setOnClickListener(v -> {
                setStandTo(stand);
                alertDialog.dismiss();
            });

            LinearLayout vStack = (LinearLayout) standView.findViewById(R.id.stack);

            // Each company row opens that company's screen through NavigationManager and closes
            // the dialog.
            Cursor cursor = AppgradeDatabase.getInstance().retrieveCompanyByStandId(stand.standId);
            while (cursor.moveToNext()) {
                final long companyId = cursor.getLong(cursor.getColumnIndex("_id"));

                View v = inflater.inflate(R.layout.card_cell_detail_full, null);
                TextView title = (TextView) v.findViewById(R.id.textViewTitle);
                TextView content = (TextView) v.findViewById(R.id.textViewContent);
                title.setText(cursor.getString(cursor.getColumnIndex("name")));
                content.setVisibility(View.GONE);
                ColoredImageView actionImage = (ColoredImageView) v.findViewById(R.id.imageViewAction);
                actionImage.setImageResource(ResourceManager.getDetailIcon("exhibitor"));
                v.setOnClickListener(v1 -> {
                    NavigationManager.INSTANCE.open((BaseActivity) getActivity(), "company", companyId);
                    alertDialog.dismiss();
                });

                vStack.addView(v);
            }

            // Places whose type is not "stand" also get a plain row with the exhibitor name.
            if (!stand.type.equals("stand")) {
                View exhibitorLayout = inflater.inflate(R.layout.card_cell_detail_text, null);
                TextView title = (TextView) exhibitorLayout.findViewById(R.id.textViewTitle);
                TextView content = (TextView) exhibitorLayout.findViewById(R.id.textViewContent);
                title.setText(stand.exhibitorName);
                content.setVisibility(View.GONE);
                vStack.addView(exhibitorLayout);
            }

            standBuilder.setView(standView);

            standBuilder.setPositiveButton(ResourceManager.getString(R.string.ok), (dialog, which) -> dialog.dismiss());

            // Posting to the main looper runs show() on the UI thread, whatever thread called
            // onStandClick.
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(() -> alertDialog = standBuilder.show());
        }
    };

    /**
     * Implemented by floorplanListener and handed to FloorplanCreator, which reports stand taps
     * through it.
     */
    interface FloorplanListener {
        void onStandClick(Stand stand);
    }
}
