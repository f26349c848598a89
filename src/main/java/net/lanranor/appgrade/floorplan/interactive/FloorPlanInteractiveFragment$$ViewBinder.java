/*
 * Binds the fragment's views by id: bind looks each one up in the source, casts it and writes it
 * straight into the matching fragment field, and unbind clears the same fields. The fields are
 * assigned directly, so they must be visible from this package, and bind must run after the layout
 * holding these ids is inflated.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

/**
 * T may be the fragment or any subclass of it, since only these fields are touched.
 */
public class FloorPlanInteractiveFragment$$ViewBinder<T extends FloorPlanInteractiveFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing, so every bound view must be present in
    // fragment_floorplan.
    view = finder.findRequiredView(source, R.id.floorplan_navigation, "field 'floorplanNavigation'");
    // castView converts the view to the field's declared type; the description string names the
    // field in the error raised when the lookup or cast fails.
    target.floorplanNavigation = finder.castView(view, R.id.floorplan_navigation, "field 'floorplanNavigation'");
    view = finder.findRequiredView(source, R.id.floorplan_route, "field 'floorplanRoute'");
    target.floorplanRoute = finder.castView(view, R.id.floorplan_route, "field 'floorplanRoute'");
    view = finder.findRequiredView(source, R.id.clear_button, "field 'clearButton'");
    target.clearButton = finder.castView(view, R.id.clear_button, "field 'clearButton'");
    view = finder.findRequiredView(source, R.id.route_button, "field 'routeButton'");
    target.routeButton = finder.castView(view, R.id.route_button, "field 'routeButton'");
    view = finder.findRequiredView(source, R.id.make_route, "field 'makeRoute'");
    target.makeRoute = finder.castView(view, R.id.make_route, "field 'makeRoute'");
    view = finder.findRequiredView(source, R.id.search_button, "field 'searchButton'");
    target.searchButton = finder.castView(view, R.id.search_button, "field 'searchButton'");
    view = finder.findRequiredView(source, R.id.filter_button, "field 'filterButton'");
    target.filterButton = finder.castView(view, R.id.filter_button, "field 'filterButton'");
    // The ids from and to fill the fields editFrom and editTo.
    view = finder.findRequiredView(source, R.id.from, "field 'editFrom'");
    target.editFrom = finder.castView(view, R.id.from, "field 'editFrom'");
    view = finder.findRequiredView(source, R.id.to, "field 'editTo'");
    target.editTo = finder.castView(view, R.id.to, "field 'editTo'");
  }

  @Override
  public void unbind(T target) {
    // Clears the view references so the fragment does not hold on to a destroyed view hierarchy.
    target.floorplanNavigation = null;
    target.floorplanRoute = null;
    target.clearButton = null;
    target.routeButton = null;
    target.makeRoute = null;
    target.searchButton = null;
    target.filterButton = null;
    target.editFrom = null;
    target.editTo = null;
  }
}
