/*
 * Builds the body of a detail screen out of cards. addCard inflates a card, appends it to
 * mLinearLayoutInformation and returns its content area. The add* helpers then inflate rows into
 * that area and wire their taps to navigation, external intents or analytics events. A subclass
 * must set mInflater and mLinearLayoutInformation before any helper runs. Favorite, visited and
 * rating actions go through BookmarkManager. The review flow shares ratingReview and
 * saveReviewButton between the rating bar, the comment field and the save button. Login is checked
 * when the user interacts, and guests get the login dialog from DialogUtils.
 */
package net.lanranor.util;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.analytics.events.NamedEvent;
import net.lanranor.analytics.events.PageView;
import net.lanranor.appgrade.floorplan.FloorPlanFragment;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Category;
import net.lanranor.model.Entity;
import net.lanranor.model.Floorplan;
import net.lanranor.model.Hyperlink;
import net.lanranor.model.Person;
import net.lanranor.model.Place;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.FlowLayout;
import net.lanranor.views.Toast;

public abstract class DetailFragment extends ContentFragment {

  protected static final String OBJECT_ID = "objectId";
  protected static final String EVENT_SLUG = "eventSlug";
  protected static final String OBJECT = "object";
  protected LayoutInflater mInflater;
  protected LinearLayout mLinearLayoutInformation;
  /**
   * Star rating chosen for the review. addReviewCard sets it from the saved rating bookmark, the
   * rating bar listener updates it, and the save button sends it.
   */
  protected int ratingReview = 0;
  /**
   * Save button of the review card. It starts disabled and is enabled by a rating change or a text
   * edit from a logged-in user. It stays null until addReviewCard has run.
   */
  protected ColoredTextView saveReviewButton;
  protected String mScreenName;
  protected String mModuleType;

  /**
   * Used here only to check whether a floorplan menu exists.
   */
  private AppgradeDatabase mDatabase = AppgradeDatabase.getInstance();

  /**
   * Inflates a card without a parent, so its layout params come from addView. Cards appear on
   * screen in call order. Returns the inner content layout, which is where rows go. A null or
   * empty title hides the header.
   */
  protected LinearLayout addCard(String titleCard) {

    LinearLayout card = (LinearLayout) mInflater.inflate(R.layout.card_view, null);

    TextView textViewCardHeader = (TextView) card.findViewById(R.id.textViewCardHeader);

    if (TextUtils.isEmpty(titleCard)) {

      textViewCardHeader.setVisibility(View.GONE);

    } else {
      // Only the first letter is upper-cased and the rest is kept as is, e.g. "speakers" becomes
      // "Speakers". The isEmpty check above guarantees that substring(0, 1) has a character to
      // take.
      String upperCaseTitle = titleCard.substring(0, 1).toUpperCase() + titleCard.substring(1);
      textViewCardHeader.setText(upperCaseTitle);
    }
    mLinearLayoutInformation.addView(card);

    return (LinearLayout) card.findViewById(R.id.card_content);

  }

  protected LinearLayout addCard() {
    return addCard(null);
  }

  /**
   * Builds the basic row through the shorter overload, then adds an image. For "person" the photo
   * loads into the circular view with person placeholders. For "ongoing" no image is shown. Any
   * other entity loads the photo into the square thumbnail view. entity must not be null, because
   * equals is called on it.
   */
  protected View addCell(ViewGroup card, String description, String title, String photo,
      int resIdIcon,
      String entity, String tag, int tagColor, View.OnClickListener listener) {
    View rowDetail = addCell(card, description, title, resIdIcon, listener);

    if (entity.equals("person")) {
      ImageView imagePhoto = (ImageView) rowDetail.findViewById(R.id.CircleImagePhoto);
      imagePhoto.setVisibility(View.VISIBLE);
      DisplayImageOptions options = new DisplayImageOptions.Builder()
          .showImageForEmptyUri(Placeholder.emptyPersonImage())
          .showImageOnFail(Placeholder.emptyPersonImage())
          .showImageOnLoading(Placeholder.loadingPersonImage())
          .cacheInMemory(true)
          .cacheOnDisk(true)
          .build();
      ImageLoader.getInstance().displayImage(photo, imagePhoto, options);
    } else if (!entity.equals("ongoing")) {

      ImageView imagePhoto = (ImageView) rowDetail.findViewById(R.id.imagePhoto);
      imagePhoto.setVisibility(View.VISIBLE);

      DisplayImageOptions options = new DisplayImageOptions.Builder()
          .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
          .showImageOnFail(Placeholder.emptyThumbnailImage())
          .showImageOnLoading(Placeholder.loadingThumbnailImage()).cacheInMemory(true)
          .cacheOnDisk(true).build();

      ImageLoader.getInstance().displayImage(photo, imagePhoto, options);
    }

    // Tag Status
    if (!TextUtils.isEmpty(tag)) {

      TextView tagStatus = (TextView) rowDetail.findViewById(R.id.tag_status);
      tagStatus.setVisibility(View.VISIBLE);

      // mutate gives this badge its own drawable state, so tinting it does not recolor other views
      // that share the same background.
      GradientDrawable drawable = (GradientDrawable) tagStatus.getBackground().mutate();
      drawable.setColor(tagColor);

      tagStatus.setText(tag);
    }

    return rowDetail;
  }

  /**
   * Inflates a detail row, attaches the listener to the whole row and appends it to card. The
   * description label is hidden when it is empty or only whitespace. The content is hidden when
   * empty. The action icon is hidden when resIdIcon is 0.
   */
  protected View addCell(ViewGroup card, String description, String title, int resIdIcon,
      View.OnClickListener listener) {

    View rowDetail = mInflater.inflate(R.layout.card_cell_detail_full, null);
    rowDetail.setOnClickListener(listener);

    TextView textViewTitle = (TextView) rowDetail.findViewById(R.id.textViewTitle);
    if (TextUtils.isEmpty(description) || TextUtils.isEmpty(description.trim())) {
      textViewTitle.setVisibility(View.GONE);
    } else {
      textViewTitle.setText(description);
    }

    TextView textViewContent = (TextView) rowDetail.findViewById(R.id.textViewContent);
    if (TextUtils.isEmpty(title)) {
      textViewContent.setVisibility(View.GONE);
    } else {
      textViewContent.setText(title);
    }

    ColoredImageView imageButton = (ColoredImageView) rowDetail.findViewById(R.id.imageViewAction);
    if (resIdIcon == 0) {
      imageButton.setVisibility(View.GONE);
    } else {
      imageButton.setImageResource(resIdIcon);
    }
    card.addView(rowDetail);

    return rowDetail;
  }

  /**
   * Resolves the icon name to a drawable id through ResourceManager before building the row.
   */
  protected View addCell(ViewGroup card, String description, String title, String icon,
      View.OnClickListener listener) {
    return addCell(card, description, title, ResourceManager.getDetailIcon(icon), listener);
  }

  /**
   * Adds a row with no click handling. When content is empty, the content view keeps its inflated
   * state but the row is still added.
   */
  protected void addText(ViewGroup card, String description, String content) {

    View rowDetail = mInflater.inflate(R.layout.card_cell_detail_text, null);

    TextView textViewTitle = (TextView) rowDetail.findViewById(R.id.textViewTitle);
    if (TextUtils.isEmpty(description)) {
      textViewTitle.setVisibility(View.GONE);
    } else {
      textViewTitle.setText(description);
    }

    if (!TextUtils.isEmpty(content)) {
      TextView textViewContent = (TextView) rowDetail.findViewById(R.id.textViewContent);
      // Html.fromHtml does not keep raw newlines, so both \r\n and \n become <br /> to preserve
      // line breaks. For example, "a\nb" shows on two lines.
      String cleanContent = content.replaceAll("(\r\n|\n)", "<br />");
      Spanned spanned = Html.fromHtml(cleanContent);
      textViewContent.setText(spanned);
    }

    card.addView(rowDetail);
  }

  /**
   * Both values are epoch milliseconds. The row label is the start date only. The content is the
   * start and end times joined by a localized word, e.g. "10:00 <word> 12:00".
   */
  protected void addDateView(LinearLayout card, long startDate, long endDate) {

    SimpleDateFormat sdfDate = new SimpleDateFormat(ResourceManager.getString(R.string.date_format),
        Locale.getDefault());
    SimpleDateFormat sdfTime = new SimpleDateFormat(ResourceManager.getString(R.string.time_format),
        Locale.getDefault());

    String timeStart = sdfTime.format(startDate);
    String timeEnd = sdfTime.format(endDate);

    String datePeriod = sdfDate.format(startDate);

    String hour = ResourceManager.getString(R.string.attraction_hour);
    String timePeriod = timeStart + " " + hour + " " + timeEnd;

    addText(card, datePeriod, timePeriod);
  }

  /**
   * Adds an exhibitor row that opens the company detail for id. Nothing is added when title is
   * empty. Passing "product" as the entity makes addCell load photo as a square thumbnail.
   */
  protected void addCompanyView(ViewGroup card, String title, final long id, String photo) {
    if (!TextUtils.isEmpty(title)) {

      int icon = ResourceManager.getDetailIcon("exhibitor");
      addCell(card, ResourceManager.getString("exhibitor_detail"), title, photo, icon,
          "product", "", 0, view -> {
            NavigationManager.INSTANCE.open(getBaseActivity(), "company", id);
          });
    }
  }

  /**
   * Uses concatStands as given, or builds it from the place names when it is empty. If a floorplan
   * menu exists, the row opens a FloorPlanFragment for places; otherwise the row is plain text.
   * Returns true when a row was added and false when no stand name is available.
   */
  protected boolean addFloorplanView(LinearLayout baseCard, String floorplanTitle,
      String concatStands,
      final ArrayList<Place> places) {

    String stands = TextUtils.isEmpty(concatStands) ? concatStands(places) : concatStands;

    boolean hasMenu = mDatabase.hasMenuByMode("floorplan");

    if (!TextUtils.isEmpty(stands)) {
      if (hasMenu) {
        addCell(baseCard, floorplanTitle, stands, Floorplan.retrieveFloorplanType(),
                view -> getBaseActivity().switchContent(FloorPlanFragment.Companion.newInstance(places)));

      } else {
        addText(baseCard, floorplanTitle, stands);
      }
      return true;
    }
    return false;

  }

  protected void addQuestionView(LinearLayout baseCard, String questionTitle, String stands,
      final long questionEventId, final Entity entity) {

    // A tap opens the ongoing-question screen for questionEventId.
    addCell(baseCard, questionTitle, stands, R.drawable.icon_question, view -> NavigationManager.INSTANCE.open(getBaseActivity(), "question:ongoing", questionEventId));

  }

  /**
   * Joins the non-empty place names with ", ". The flag marks the first name so that no separator
   * comes before it, and empty names add no extra separators. For names "A", "", "B" the result is
   * "A, B"; with no names it is "".
   */
  private String concatStands(ArrayList<Place> places) {
    boolean addSupportBarLog = true;
    StringBuilder stringBuilder = new StringBuilder();

    for (Place place : places) {
      if (!TextUtils.isEmpty(place.getName())) {
        if (addSupportBarLog) {
          addSupportBarLog = false;
        } else {
          stringBuilder.append(", ");
        }
        stringBuilder.append(place.getName());
      }
    }
    return stringBuilder.toString();
  }

  /**
   * Adds an About card holding the text as a single row and returns it. When about is empty it
   * adds nothing and returns null, so callers must check for null.
   */
  protected LinearLayout addAboutCard(String about) {
    if (!TextUtils.isEmpty(about)) {

      String category = ResourceManager.getString(R.string.section_about);

      LinearLayout aboutCard = addCard(category);

      addText(aboutCard, "", about);

      return aboutCard;

    }

    return null;
  }

  /**
   * Adds an address row. A tap records an "addressClick" event for mEntity and opens a map search
   * for the address, so mEntity must be set by the time of the tap.
   */
  protected void addAddressView(LinearLayout detailCard, final String address) {
    if (!TextUtils.isEmpty(address)) {
      addCell(detailCard, ResourceManager.getString(R.string.detail_title_address), address,
          R.drawable.icon_address, v -> {

          String name = "addressClick";
          NamedEvent analyticsEvent = ((NamedEvent) new NamedEvent(name).setEntity(mEntity.getEntity()).setType(mEntity.getType()))
                  .setObject(mEntity);
          AnalyticsHelperKt.recordAnalyticsEvent(analyticsEvent);

          Intent mapIntent = new Intent(Intent.ACTION_VIEW);
          // A geo:0,0 URI with a q parameter asks a map app to search for the text instead of
          // showing fixed coordinates.
          mapIntent.setData(Uri.parse("geo:0,0?q=" + address));
          startActivity(mapIntent);

        });
    }
  }

  /**
   * Works like the address row, but records "phoneClick" and uses a tel: URI. With ACTION_VIEW
   * this opens the dialer with the number filled in; it does not place the call.
   */
  protected void addPhoneView(LinearLayout detailCard, final String phone) {

    if (!TextUtils.isEmpty(phone)) {

      addCell(detailCard, ResourceManager.getString(R.string.detail_title_phone), phone,
          R.drawable.icon_phone, v -> {

          String name = "phoneClick";
          NamedEvent analyticsEvent = ((NamedEvent) new NamedEvent(name).setEntity(mEntity.getEntity()).setType(mEntity.getType()))
                  .setObject(mEntity);

          AnalyticsHelperKt.recordAnalyticsEvent(analyticsEvent);

          Intent intentCall = new Intent(Intent.ACTION_VIEW);
          intentCall.setData(Uri.parse("tel:" + phone));
          startActivity(intentCall);

        });

    }
  }

  /**
   * Records "siteClick" and opens the website through Chrome. The event is built from mEntity, not
   * from the entity parameter.
   */
  protected void addWebsiteView(ViewGroup baseCard, final String website, Entity entity) {

    if (!TextUtils.isEmpty(website)) {
      addCell(baseCard, ResourceManager.getString(R.string.detail_title_website), website,
          R.drawable.icon_site, view -> {

            String name = "siteClick";
            NamedEvent analyticsEvent = ((NamedEvent) new NamedEvent(name).setEntity(mEntity.getEntity()).setType(mEntity.getType()))
                    .setObject(mEntity);

            AnalyticsHelperKt.recordAnalyticsEvent(analyticsEvent);

            Chrome.Companion.open(website);

          });
    }

  }

  /**
   * Records "mailClick" and opens a mail app with a mailto: URI whose to parameter holds the
   * address.
   */
  protected void addMailView(LinearLayout detailCard, final String mail) {
    if (!TextUtils.isEmpty(mail)) {
      addCell(detailCard, ResourceManager.getString(R.string.detail_title_email), mail,
          R.drawable.icon_mail, view -> {

            String name = "mailClick";
            NamedEvent analyticsEvent = ((NamedEvent) new NamedEvent(name).setEntity(mEntity.getEntity()).setType(mEntity.getType()))
                    .setObject(mEntity);

            AnalyticsHelperKt.recordAnalyticsEvent(analyticsEvent);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse("mailto:?to=" + mail);
            intent.setData(data);
            startActivity(intent);

          });
    }
  }

  /**
   * Adds a text row only when content is non-empty, unlike addText, which always adds one.
   */
  protected void addSimpleTextView(LinearLayout detailCard, String description, String content) {
    if (!TextUtils.isEmpty(content)) {
      addText(detailCard, description, content);
    }
  }

  protected void addSimpleTextView(ViewGroup baseCard, String content) {
    if (!TextUtils.isEmpty(content)) {
      addText(baseCard, "", content);
    }
  }

  /**
   * Adds an editable row prefilled with mContent. The text is set before the watcher is attached,
   * so the prefill does not trigger it. Once the field has had a focus change, each edit shows the
   * login dialog to guests or enables saveReviewButton for logged-in users. saveReviewButton must
   * therefore be set before the user types.
   */
  protected EditText addEditTextView(ViewGroup contentCard, String hint, String mContent) {
    View rowDetailEditText = mInflater.inflate(R.layout.card_cell_edit_text, null);

    final EditText editText = (EditText) rowDetailEditText.findViewById(R.id.edit_text_content);
    editText.setHint(hint);
    if (!TextUtils.isEmpty(mContent)) {
      editText.setText(mContent);
    }

    // The watcher casts this tag to Boolean, so the tag must be set before any text change can
    // reach it.
    editText.setTag(false);

    // Any focus change, gained or lost, marks the field as touched.
    editText.setOnFocusChangeListener((view, b) -> editText.setTag(true));

    editText.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Runs before every change once the field is touched, so a guest sees the login dialog on
        // each edit.
        if ((Boolean) editText.getTag()) {

          if (!User.isLoggedIn()) {
            DialogUtils.showLoginDialog(getBaseActivity());
          } else {
            saveReviewButton.setEnabled(true);
          }

        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    contentCard.addView(rowDetailEditText);
    return editText;
  }

  /**
   * Adds a comment row whose send icon is tinted with the app's section color and calls
   * onSendClick when tapped.
   */
  protected void addSendComment(ViewGroup contentCard, View.OnClickListener onSendClick) {
    View commentView = mInflater.inflate(R.layout.card_comment, null);
    ImageView buttonSend = (ImageView) commentView.findViewById(R.id.comment_send);
    buttonSend.setOnClickListener(onSendClick);
    BitmapUtils.applyColor(buttonSend, AppgradeApplication.listSectionColor);
    contentCard.addView(commentView);
  }

  /**
   * Time of the last accepted favorite tap, in elapsedRealtime milliseconds.
   */
  private long mLastFavoriteClickTime;

  /**
   * Toggles the menu item's star icon and checked state, then saves the new state as a "favorite"
   * bookmark. A tap less than 500 ms after the last accepted one is ignored. For example, taps at
   * 1000 and 1300 ms count once, so a double tap does not flip the state back. The method also
   * replaces mEntity with entity.
   */
  protected void saveFavorite(MenuItem item, Entity entity) {
    if (SystemClock.elapsedRealtime() - mLastFavoriteClickTime < 500) {
      return;
    }

    mLastFavoriteClickTime = SystemClock.elapsedRealtime();

    mEntity = entity;
    boolean checked = !item.isChecked();

    item.setIcon(getStar(checked));
    item.setChecked(checked);

    saveBookmark("favorite", checked);
  }

  /**
   * Reads the button's current checked state instead of inverting it as saveFavorite does. Saves
   * that state as a "visited" bookmark and replaces mEntity.
   */
  protected void saveVisited(CompoundButton item, Entity entity) {

    mEntity = entity;
    boolean checked = item.isChecked();
    item.setChecked(checked);

    saveBookmark("visited", checked);
  }

  /**
   * Saves the action on a background thread, with checked sent as 1 and unchecked as 0. mEntity is
   * read when the task runs, not when it is queued.
   */
  protected void saveBookmark(String action, boolean checked) {
    ThreadHelperKt.runOnBackground(() -> BookmarkManager.saveActionAsync(mEntity, action, checked ? 1 : 0));
  }

  /**
   * A bookmark counts as set only when it is present and active equals 1; null means not set.
   */
  protected boolean getBooleanFavorite(Bookmark bookmark) {
    return bookmark != null && bookmark.getActive() == 1;
  }

  protected boolean getBooleanVisited(Bookmark bookmark) {
    return bookmark != null && bookmark.getActive() == 1;
  }

  protected void showNoConnectionDialog() {
    showNoConnectionDialog(R.string.comment_send_no_connection);
  }

  /**
   * Shows a cancelable dialog with the connection-error title, the message of string id and a
   * single button that dismisses it.
   */
  public void showNoConnectionDialog(int id) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title));
    builder.setMessage(ResourceManager.getString(id));
    builder.setCancelable(true);
    builder.setNeutralButton(ResourceManager.getString(R.string.comment_got_it), (dialog, which) -> dialog.dismiss());

    builder.show();
  }

  /**
   * Adds one card per key, titled from the key, with one entity row per list element. HashMap
   * iteration order is unspecified, so the order of the cards can vary.
   */
  protected void addTypedListCard(HashMap<String, List<Entity>> typedLists) {
    if (!typedLists.isEmpty()) {
      for (String key : typedLists.keySet()) {
        List<Entity> entities = typedLists.get(key);

        String title = getTypedListCardTitle(key);

        LinearLayout eventsCard = addCard(title);

        for (Entity entity : entities) {
          addEntityCell(eventsCard, entity);
        }
      }
    }
  }

  /**
   * Subclasses can override this to change how a type key becomes a card title.
   */
  protected String getTypedListCardTitle(String entity) {
    return ResourceManager.getTitle(entity);
  }

  /**
   * Adds the links card only when the list is non-null and non-empty.
   */
  protected void addHyperlinksCard(List<Hyperlink> links) {

    if (links != null && !links.isEmpty()) {

      LinearLayout linksCard = addCard(ResourceManager.getString(R.string.hyperlink_title));

      for (Hyperlink link : links) {
        addHyperlinkCell(linksCard, link);
      }
    }
  }

  /**
   * The link's icon name is prefixed with "icon_" and looked up as a drawable. A row is added only
   * for a link with a name. A tap records "hyperlinkClick" and then opens the URL in Chrome.
   */
  protected void addHyperlinkCell(ViewGroup parentCard, final Hyperlink link) {
    String icon = "icon_" + link.getIcon();
    int resourceId = ResourceManager.getDrawableIdByName(icon);

    if (!TextUtils.isEmpty(link.getName())) {

      addCell(parentCard, link.getName(), link.getUrl(), resourceId,
          (v) -> {

            String name = "hyperlinkClick";
            NamedEvent analyticsEvent = ((NamedEvent) new NamedEvent(name)
                    .setEntity(mEntity.getEntity()).setType(mEntity.getType()))
                    .setObject(mEntity);

            AnalyticsHelperKt.recordAnalyticsEvent(analyticsEvent);

            Chrome.Companion.open(link.getUrl());

          });
    }
  }

  /**
   * Adds the rating card only when the flag named after the entity type plus "_rating_enable" is
   * on, e.g. "event_rating_enable". A saved "rating" bookmark prefills the comment text and
   * ratingReview. On save, a logged-in user's text and ratingReview are stored with active 1, and
   * a guest gets the login dialog.
   */
  protected void addReviewCard(final Entity entity) {
    if (ResourceManager.getFlag(entity.getType() + "_rating_enable")) {
      Bookmark ratingReviewBookmark = entity.getBookmarks().get("rating");
      String description = "";
      if (ratingReviewBookmark != null) {
        description = !TextUtils.isEmpty(ratingReviewBookmark.getInfo()) ? ratingReviewBookmark.getInfo() : description;
        ratingReview = (int) ratingReviewBookmark.getValue();
      }

      LinearLayout statsCard = addCard(ResourceManager.getString(R.string.rating_title));
      addRatingCell(statsCard, ratingReviewBookmark);
      final EditText editText = addEditTextView(statsCard, ResourceManager.getString(R.string.rating_description_hint), description);

      final ColoredTextView send = (ColoredTextView) addButton(statsCard, R.drawable.icon_accept,
          R.color.list_section_color, ResourceManager.getString(R.string.rating_save), v -> {

            if (User.isLoggedIn()) {
              BookmarkManager.saveActionAsync(entity, "rating", editText.getText().toString(), ratingReview, 1);
              Toast.makeText(getActivity(), ResourceManager.getString(R.string.rating_saved), Toast.LENGTH_LONG).show();
            } else {
              DialogUtils.showLoginDialog(getBaseActivity());
            }

          }).findViewById(net.lanranor.fcem.R.id.text_send_button);
      // Stays disabled until the rating bar listener or the comment watcher enables it.
      send.setEnabled(false);

      saveReviewButton = send;
    }
  }

  /**
   * Shows the saved rating and its label from Bookmark.hashRatingReview. When no rating is saved,
   * or it is 0, the "not qualified" text is shown instead. Guests who touch the bar get the login
   * dialog.
   */
  private int addRatingCell(ViewGroup statsCard, Bookmark ratingReviewBookmark) {

    HashMap<Long, String> hashReviewRating = Bookmark.hashRatingReview();

    View rowDetail = mInflater.inflate(R.layout.card_cell_rating, null);

    RatingBar ratingBar = (RatingBar) rowDetail.findViewById(R.id.rating_bar);
    final TextView textViewRating = (TextView) rowDetail.findViewById(R.id.rating_review_text);
    textViewRating.setText(ResourceManager.getString(R.string.rating_not_qualified));

    if (ratingReviewBookmark != null && ratingReviewBookmark.getValue() != 0) {
      ratingBar.setRating(ratingReviewBookmark.getValue());
      textViewRating.setText(hashReviewRating.get(ratingReviewBookmark.getValue()));
    }

    ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {
      if (!User.isLoggedIn()) {
        DialogUtils.showLoginDialog(getBaseActivity());
      } else {
        ratingReview = (int) rating;
        // The float rating is cast to int and then to long to match the Long keys, e.g. 3.0
        // becomes 3L and 2.5 becomes 2L. A value with no label resets the text and leaves the save
        // button as it is.
        if (!TextUtils.isEmpty(hashReviewRating.get((long) ratingReview))) {
          textViewRating.setText(hashReviewRating.get((long) ratingReview));
          saveReviewButton.setEnabled(true);
        } else {
          textViewRating.setText(ResourceManager.getString(R.string.rating_not_qualified));
        }
      }
    });

    statsCard.addView(rowDetail);
    return ratingReview;
  }

  /**
   * Adds a row for a named entity that opens its detail screen. The first attachment thumbnail is
   * preferred over the entity photo. The entity string decides how addCell shows the image.
   */
  protected void addEntityCell(ViewGroup parentCard, final Entity entity) {
    int resourceId = ResourceManager.getDetailIcon(entity.getType());

    if (!TextUtils.isEmpty(entity.getName())) {

      String photo;

      if (entity.getAttachment() != null && entity.getAttachment().getThumbnail() != null
          && entity.getAttachment().getThumbnail().size() > 0) {
        photo = entity.getAttachment().getThumbnail().get(0);
      } else {
        photo = entity.getPhoto();
      }

      addCell(parentCard, entity.getName(), entity.getInfo(), photo, resourceId,
          entity.getEntity(), "", 0, view -> NavigationManager.INSTANCE.open(getBaseActivity(), entity.getEntity(), entity.getId(), entity.getEventSlug()));
    }
  }

  /**
   * Inflates the send-button layout, then styles and wires the ColoredTextView inside it. Appends
   * the whole layout and returns it.
   */
  protected View addButton(LinearLayout contentCard, int iconId, int colorId,
      String buttonTitle, View.OnClickListener listener) {
    View buttonSendComment = mInflater.inflate(R.layout.card_button_send, null);
    final ColoredTextView buttonSend = (ColoredTextView) buttonSendComment
        .findViewById(net.lanranor.fcem.R.id.text_send_button);
    tintButton(buttonSend, iconId, colorId, buttonTitle);
    buttonSend.setOnClickListener(listener);

    contentCard.addView(buttonSendComment);

    return buttonSendComment;
  }

  /**
   * Sets the title, the text color and a left icon. The compound drawables are then tinted with
   * the same color id, so the icon matches the text.
   */
  protected void tintButton(TextView button, int iconId, int colorId, String buttonTitle) {
    button.setText(buttonTitle);
    button.setTextColor(ResourceManager.getColor(colorId));
    button.setCompoundDrawablesWithIntrinsicBounds(
        AppgradeApplication.getContext().getResources().getDrawable(iconId), null, null,
        null);
    BitmapUtils.tintCompoundDrawables(button, colorId);
  }

  /**
   * Shows the categories as tags in a FlowLayout inside a new card. No card is added when the list
   * is null or empty.
   */
  protected void addCategoryCard(Entity entity) {
    List<Category> categories = entity.getCategory();
    if (categories == null || categories.size() == 0) {
      return;
    }

    // The same medium margin is applied to all four sides of the flow layout.
    Integer categoryMarginDifferent = (int) getContext().getResources()
        .getDimension(R.dimen.margin_size_medium);

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(categoryMarginDifferent, categoryMarginDifferent,
        categoryMarginDifferent, categoryMarginDifferent);

    LinearLayout categoriesCard = addCard(ResourceManager.getString(R.string.detail_title_categories));

    FlowLayout flowLayout = new FlowLayout(getContext());
    categoriesCard.addView(flowLayout, layoutParams);

    for (Category category : categories) {
      TextView categoryTextView = (TextView) mInflater
          .inflate(R.layout.text_view_tag, null, false);
      categoryTextView.setVisibility(View.VISIBLE);
      categoryTextView.setText(category.getName());

      // Each tag starts with the default color. An empty or unparsable color string keeps that
      // default, because Color.parseColor throws IllegalArgumentException for formats it does not
      // accept.
      int tagColor = getContext().getResources().getColor(R.color.default_category_color);
      if (!TextUtils.isEmpty(category.getColor())) {
        try {
          tagColor = Color.parseColor(category.getColor());
        } catch (IllegalArgumentException e) {
          // Keep the default category color.
        }
      }

      // The mutated copy lets each tag hold its own color instead of sharing one background state.
      GradientDrawable drawable = (GradientDrawable) categoryTextView.getBackground().mutate();
      drawable.setColor(tagColor);
      flowLayout.addView(categoryTextView);
    }
  }

  /**
   * Returns null while no entity is loaded; otherwise returns a detail page view built from the
   * entity, its type and the object.
   */
  @Override
  protected PageView getPageView() {

    if (mEntity == null) {
      return null;
    }

    PageView pageView = new PageView()
        .setEntity(mEntity.getEntity())
        .setType(mEntity.getType())
        .setDetail(true)
        .setObject(mEntity);

    return pageView;
  }

  protected int getStar(boolean checked) {
    return checked ? R.drawable.ic_menu_star_on : R.drawable.ic_menu_star_off;
  }

  /**
   * Opens the person detail for the person's id and event slug. It is an inner class so it can
   * call getBaseActivity.
   */
  protected class PersonImageClickListener implements View.OnClickListener {

    private Person mPerson;

    public PersonImageClickListener(Person person) {
      mPerson = person;
    }

    @Override
    public void onClick(View v) {
      NavigationManager.INSTANCE.open(getBaseActivity(), "person", mPerson.getId(), mPerson.getEventSlug());
    }
  }
}
