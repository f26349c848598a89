/*
 * Feeds a ListView with entry cards and, at fixed intervals, recommendation cards. getView asks
 * isRecommendation whether a position is a nonzero multiple of the configured interval with a
 * recommendation still available. It then binds either an Entity from the position-keyed map or
 * the Entry at that index through a view holder kept in the row's tag. Recycled rows are reused
 * only when their holder's type and premium match the new row; otherwise a fresh layout is
 * inflated. Like taps change the shared Entry object on a background thread, post the icon and
 * count to the UI thread, then persist the action. updateData swaps both data sources and
 * refreshes the list.
 */
package net.lanranor.appgrade.entry;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Entry;
import net.lanranor.model.OnGoing;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.Device;
import net.lanranor.util.DialogUtils;
import net.lanranor.util.LinkUtils;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.ThreadHelperKt;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

public class EntryAdapter extends BaseAdapter {
    /**
     * Cap on info text length; it is also passed to LinkUtils when the info text is checked for
     * hyperlinks.
     */
    private static final int MAX_TEXT_LENGTH = 200;
    /**
     * Line limit applied to the info text of news entries.
     */
    private static final int MAX_LINES_LENGTH = 2;
    /**
     * Read from the "event_login_disable" flag; when set, every entry card hides its like and
     * comment actions.
     */
    private final boolean mEventLoginDisable;
    /**
     * How many positions apart recommendation cards appear, parsed from a string resource. It must
     * be a positive integer: non-numeric text makes the constructor throw NumberFormatException,
     * and zero makes isRecommendation throw ArithmeticException.
     */
    private final int mEntryRecommendationInterval;
    private final String mEntryRecommendationTitle;
    private final String mEntryRecommendationAll;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private final BaseActivity mBaseActivity;
    private List<Entry> mEntries;
    /**
     * Recommendations keyed by adapter position, not by their order. createRecommendationCard
     * looks up the position it is drawing, so keys must match the positions isRecommendation
     * selects.
     */
    private HashMap<Integer, Entity> mRecommendations;
    /**
     * Cache from entity type to detail icon resource id, filled lazily by
     * RecommendationViewHolder. ResourceManager is therefore asked once per type for the life of
     * the adapter.
     */
    private HashMap<String, Integer> mDrawableIcon;
    private final int mListSectionColor;
    private final int mDisabledColor;
    private final DisplayImageOptions optionLoadingPhotoImage;
    private final DisplayImageOptions optionLoadingThumbnailImage;
    private final SimpleDateFormat mDateFormat;
    private final boolean isLimited = false;
    /**
     * Read from the "entry_interaction_enable" flag; when false, entry cards hide their like and
     * comment actions.
     */
    private final boolean mFlagEntryInteractionEnable;
    private SimpleDateFormat mDayFormatter;
    private SimpleDateFormat mHourFormatter;
    /**
     * Time of the last accepted like tap, shared by every LikeClickListener, so the one-second
     * debounce spans all rows rather than each button.
     */
    private long mLastClickTime = 0;
    /**
     * Ids of entries liked or unliked from this adapter, appended on the background thread in
     * setLike. The list is public, and within this class it is only appended to.
     */
    public List<Long> mIdIgnoreUpdateBroadcastList = new ArrayList<>();

    /**
     * Reads all configuration (formats, flags, recommendation interval and texts) once, so an
     * existing adapter does not see later resource changes. The context serves inflation and
     * resources; baseActivity serves navigation, dialogs and UI-thread posting.
     */
    public EntryAdapter(Context context, BaseActivity baseActivity, List<Entry> entries, HashMap<Integer, Entity> recommendations) {
        mDrawableIcon = new HashMap<>();
        mContext = context;
        mBaseActivity = baseActivity;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDayFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
        mHourFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());
        mEntries = entries;
        mRecommendations = recommendations;
        mListSectionColor = AppgradeApplication.listSectionColor;
        mDisabledColor = AppgradeApplication.disabledColor;

        // Person photos show a loading placeholder, then the empty-person image when loading fails
        // or the URI is empty. setPersonInfo relies on the empty-URI case by passing null. Results
        // are cached in memory and on disk.
        DisplayImageOptions.Builder photoImageOptions = new DisplayImageOptions.Builder();
        photoImageOptions.showImageOnLoading(Placeholder.loadingPersonImage());
        photoImageOptions.showImageOnFail(Placeholder.emptyPersonImage());
        photoImageOptions.showImageForEmptyUri(Placeholder.emptyPersonImage());
        photoImageOptions.cacheInMemory(true);
        photoImageOptions.cacheOnDisk(true);

        optionLoadingPhotoImage = photoImageOptions.build();

        // Thumbnail options, used for entry images and recommendation photos, with the same
        // caching as person photos but thumbnail placeholders.
        DisplayImageOptions.Builder thumbnailImageOptions = new DisplayImageOptions.Builder();
        thumbnailImageOptions.showImageForEmptyUri(Placeholder.emptyThumbnailImage());
        thumbnailImageOptions.showImageOnFail(Placeholder.emptyThumbnailImage());
        thumbnailImageOptions.showImageOnLoading(Placeholder.loadingThumbnailImage());
        thumbnailImageOptions.cacheInMemory(true);
        thumbnailImageOptions.cacheOnDisk(true);

        optionLoadingThumbnailImage = thumbnailImageOptions.build();
        // Full date pattern for entry publication dates, separate from the day and hour formatters
        // used for ongoing recommendations.
        mDateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete), Locale.getDefault());
        mFlagEntryInteractionEnable = ResourceManager.getFlag("entry_interaction_enable");
        mEventLoginDisable = ResourceManager.getFlag("event_login_disable");
        mEntryRecommendationInterval = Integer.parseInt(ResourceManager.getString(R.string.entry_recommendation_interval));
        mEntryRecommendationTitle = ResourceManager.getString(R.string.entry_recommendation_title);
        mEntryRecommendationAll = ResourceManager.getString(R.string.entry_recommendation_all);
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public Entry getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A null entry yields id 0 instead of failing; any other entry returns its own id.
        Entry entry = mEntries.get(position);
        if (entry == null) {
            return 0;
        } else {
            return mEntries.get(position).getId();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recommendation positions draw from mRecommendations; every other position draws the
        // Entry at the same index.
        if (isRecommendation(position)) {
            return createRecommendationCard(position, convertView, parent);
        } else {
            return createEntryCard(position, convertView, parent);
        }
    }

    private View createEntryCard(int position, View convertView, ViewGroup parent) {
        EntryViewHolder viewHolder;
        View view;
        Entry entry = mEntries.get(position);
        String type = entry.getType();
        int premium = entry.getPremium();

        // A recycled row is reused only if its holder was inflated for the same entry type and
        // premium value, because getCardLayout picks a different layout for each. A recommendation
        // row has type "recommendation", so it fails the type check and is replaced.
        if (convertView == null || !((ViewHolder) convertView.getTag()).mType.equals(type) || (!isRecommendationCard(convertView) && ((ViewHolder) convertView.getTag()).mPremium != premium)) {
            // A freshly inflated row gets a new holder in its tag and blocks descendant focus, so
            // the list row, not its inner clickable views, receives focus.
            convertView = mLayoutInflater.inflate(getCardLayout(type, premium), parent, false);
            viewHolder = new EntryViewHolder(convertView, type, premium);
            convertView.setTag(viewHolder);
            ((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        } else {
            viewHolder = (EntryViewHolder) convertView.getTag();
        }
        // Binding runs on every call, for reused and new rows alike, so every view the holder sets
        // must be reset for entries that lack the value.
        viewHolder.bindViewHolder(entry);
        view = convertView;
        return view;
    }

    /**
     * Maps entry type and premium to a layout. For example, a "news" entry with premium 2 gets
     * cell_feed_premium and one with premium 0 gets cell_feed_normal. "featured" always gets the
     * premium layout, and unknown types fall back to the normal one.
     */
    private int getCardLayout(String type, int premium) {
        int card;
        switch (type) {
            case "person_post":
                card = R.layout.cell_feed_person_post;
                break;
            case "featured":
                card = R.layout.cell_feed_premium;
                break;
            case "short_post":
            case "twitter":
            case "facebook":
            case "instagram":
            case "rss":
            case "push":
            case "news":
            case "poll":
                card = premium != 0 ? R.layout.cell_feed_premium : R.layout.cell_feed_normal;
                break;
            default:
                card = R.layout.cell_feed_normal;
        }
        return card;
    }

    private View createRecommendationCard(int position, View convertView, ViewGroup parent) {
        RecommendationViewHolder viewHolder;
        // Only a view inflated as a recommendation card is reused here, since entry cards have
        // different child views.
        if (convertView == null || !isRecommendationCard(convertView)) {
            convertView = mLayoutInflater.inflate(R.layout.cell_feed_recommendation, parent, false);
            viewHolder = new RecommendationViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecommendationViewHolder) convertView.getTag();
        }

        // The Entity is fetched by the list position itself, matching the keys of
        // mRecommendations.
        viewHolder.bindViewHolder(mRecommendations.get(position));

        return convertView;
    }

    /**
     * Reads the tag of a view made by this adapter; every such view carries a ViewHolder subclass.
     */
    private boolean isRecommendationCard(View convertView) {
        return ((ViewHolder) convertView.getTag()).mType.equals("recommendation");
    }

    /**
     * True at nonzero multiples of the interval while the recommendation's ordinal (position
     * divided by interval) does not exceed the map size. With interval 5 and two recommendations,
     * positions 5 and 10 qualify and 15 does not, because 15 / 5 = 3 > 2. Position 0 never
     * qualifies.
     */
    private boolean isRecommendation(int position) {
        return position != 0 && position % mEntryRecommendationInterval == 0 && position / mEntryRecommendationInterval <= mRecommendations.size();
    }

    /**
     * Sets like and comment counts only when the entry at index has both the given id and event
     * slug, which guards against a list that changed since the index was taken. Returns false for
     * an out-of-range index or a mismatch. It does not call notifyDataSetChanged, so the row shows
     * the new values the next time it is bound.
     */
    public boolean updateCount(int index, String slug, long id, int qtLike, int qtComment) {
        if (mEntries.size() > 0 && index < mEntries.size()) {
            Entry entry = mEntries.get(index);
            if (entry.getId() == id && entry.getEventSlug().equals(slug)) {
                entry.setLikes(qtLike);
                entry.setComments(qtComment);

                return true;
            }
        }
        return false;
    }

    /**
     * Replaces both references without copying and notifies the list so every visible row is
     * rebound.
     */
    public void updateData(List<Entry> entries, HashMap<Integer, Entity> recommendations) {
        mRecommendations = recommendations;
        mEntries = entries;
        notifyDataSetChanged();
    }

    /**
     * Tag data recording the entry type and premium a row's layout was inflated for, read by the
     * reuse checks in createEntryCard and createRecommendationCard.
     */
    private class ViewHolder {
        public String mType;
        public int mPremium;
    }

    /**
     * Child views of an entry card. Layouts differ by type, so several of these may be null, and
     * the bind methods check the ones that can be missing.
     */
    private class EntryViewHolder extends ViewHolder {
        public TextView textViewName;
        public TextView textViewInfo;
        public TextView textViewDate;
        public LinearLayout likeAndCommentLayout;
        public LinearLayout textBox;
        public ImageView imageView;
        public ImageView gradientView;
        public TextView textViewPerson;
        public ColoredTextView textViewLikeCount;
        public ColoredTextView textViewPollButtonAnswer;
        public ColoredImageView imageViewLike;
        public TextView textViewCommentCount;
        public ImageView imageViewComment;
        public ImageView personImage;
        public ImageView icon;
        public LinearLayout actionsLayout;
        public View cardView;
        private final LinearLayout textContentLayout;

        /**
         * Looks up each child once at inflation; views absent from the inflated layout come back
         * null.
         */
        public EntryViewHolder(View view, String type, int premium) {
            mType = type;
            mPremium = premium;
            textViewName = (TextView) view.findViewById(R.id.text1);
            textViewInfo = (TextView) view.findViewById(R.id.text2);
            textViewDate = (TextView) view.findViewById(R.id.date);
            likeAndCommentLayout = (LinearLayout) view.findViewById(R.id.like_and_comment_layout);
            textBox = (LinearLayout) view.findViewById(R.id.textBox);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            gradientView = (ImageView) view.findViewById(R.id.gradientView);
            textViewPerson = (TextView) view.findViewById(R.id.personName);
            textViewLikeCount = (ColoredTextView) view.findViewById(R.id.like_count);
            textViewPollButtonAnswer = (ColoredTextView) view.findViewById(R.id.poll_answer_button);
            imageViewLike = (ColoredImageView) view.findViewById(R.id.like_button);
            textViewCommentCount = (TextView) view.findViewById(R.id.comment_count);
            imageViewComment = (ImageView) view.findViewById(R.id.comment_button);
            personImage = (ImageView) view.findViewById(R.id.person_image);
            icon = (ImageView) view.findViewById(R.id.icon);
            actionsLayout = (LinearLayout) view.findViewById(R.id.actionsLayout);
            textContentLayout = (LinearLayout) view.findViewById(R.id.text_content);
            cardView = view.findViewById(R.id.card_view);
        }

        /**
         * Only the listed types are drawn; any other type collapses the card with GONE, so the row
         * stays in the list but shows nothing. Order matters: setPollAnswerButton runs after
         * setBookmarkCount, so for polls the actions layout hidden there becomes visible again
         * holding only the answer button.
         */
        public void bindViewHolder(Entry entry) {
            String type = entry.getType();
            switch (type) {
                case "featured":
                case "person_post":
                case "short_post":
                case "twitter":
                case "facebook":
                case "instagram":
                case "rss":
                case "push":
                case "news":
                case "poll":
                    cardView.setVisibility(View.VISIBLE);

                    setContent(entry);
                    setImage(entry);
                    setBookmarkCount(entry);
                    setPersonInfo(entry);
                    setIcon(entry);
                    setModifiers(entry);
                    setPollAnswerButton(entry);
                    break;
                default:
                    cardView.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Poll cards replace the like and comment row with an answer button inside the actions
         * layout; other cards just hide that button.
         */
        private void setPollAnswerButton(Entry entry) {
            if (entry.getType().equals("poll")) {
                actionsLayout.setVisibility(View.VISIBLE);
                likeAndCommentLayout.setVisibility(View.GONE);
                textViewPollButtonAnswer.setVisibility(View.VISIBLE);
                textViewPollButtonAnswer.setText(ResourceManager.getString(R.string.entry_poll_button_answer));
            } else {
                textViewPollButtonAnswer.setVisibility(View.GONE);
            }
        }

        /**
         * With no image, the image view is hidden, and a person_post drops the gradient and shows
         * the author name in the section color. With an image, a person_post shows the gradient
         * and a white name over the photo.
         */
        private void setImage(Entry entry) {
            if (TextUtils.isEmpty(entry.getImage())) {
                if (entry.getType().equals("person_post")) {
                    gradientView.setVisibility(View.GONE);
                    textViewPerson.setTextColor(mListSectionColor);
                }
                imageView.setVisibility(View.GONE);
            } else {
                if (entry.getType().equals("person_post")) {
                    gradientView.setVisibility(View.VISIBLE);
                    textViewPerson.setTextColor(mContext.getResources().getColor(android.R.color.white));
                }
                // Square sizing applies to person_post cards and to premium-1 cards, never to
                // short_post. A "news" entry with premium 1 goes to setSquarePostImage; with
                // premium 0 it keeps the layout height. The holder's mPremium equals the entry's,
                // because holders with a different premium are not reused.
                if (entry.getType().equals("short_post") || mPremium != 1 && !entry.getType().equals("person_post")) {
                } else {
                    setSquarePostImage();
                }
                imageView.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().displayImage(entry.getImage(), imageView, optionLoadingThumbnailImage);
            }
        }

        /**
         * Sets the image height to the window width minus the horizontal padding on both sides.
         * For example, a 1080 px window with 48 px padding gives 1080 - 96 = 984 px. The new
         * height stays on the recycled view's layout params.
         */
        private void setSquarePostImage() {
            int windowWidth = Device.getWindowWidth();
            imageView.getLayoutParams().height = windowWidth - (int)mContext.getResources().getDimension(R.dimen.home_paddingHorizontal) * 2;
            imageView.requestLayout();
        }

        /**
         * Featured, news, rss and poll names take the list section color. Other types leave the
         * name color as the layout or an earlier bind set it.
         */
        private void setModifiers(Entry entry) {
            int selector;
            String type = entry.getType();
            switch (type) {
                case "featured":
                    selector = 0;
                    break;
                case "news":
                    selector = 1;
                    break;
                case "rss":
                    selector = 2;
                    break;
                case "poll":
                    selector = 3;
                    break;
                default:
                    selector = -1;
                    break;
            }
            switch (selector) {
                case 0:
                case 1:
                case 2:
                case 3:
                    textViewName.setTextColor(mListSectionColor);
                    break;
            }
        }

        /**
         * Social types get an icon looked up by name, "icon_" plus the type (for example
         * "icon_twitter"). It is tinted with the disabled color via SRC_ATOP, so only its opaque
         * pixels take the color. The selector numbers only group these three types; other types
         * hide the icon when the layout has one.
         */
        private void setIcon(Entry entry) {
            int selector;
            String type = entry.getType();
            switch (type) {
                case "twitter":
                    selector = 2;
                    break;
                case "instagram":
                    selector = 1;
                    break;
                case "facebook":
                    selector = 0;
                    break;
                default:
                    selector = -1;
                    break;
            }
            switch (selector) {
                case 0:
                case 1:
                case 2:
                    Drawable drawable = mContext.getResources().getDrawable(ResourceManager.getDrawableIdByName("icon_" + entry.getType()));
                    drawable.setColorFilter(new PorterDuffColorFilter(mDisabledColor, PorterDuff.Mode.SRC_ATOP));
                    icon.setImageDrawable(drawable);
                    icon.setVisibility(View.VISIBLE);
                    break;
                default:
                    if (icon != null) {
                        icon.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        private void setPersonInfo(Entry entry) {
            // A fromPerson value of 0 means the post has no author to show. In that case the name,
            // photo and click listener from an earlier entry are cleared from the recycled view.
            if (entry.getType().equals("person_post") && entry.getFromPerson() != 0) {
                final Entity person = entry.getPerson();
                textViewPerson.setText(person.getName());

                ImageLoader.getInstance().displayImage(person.getPhoto(), personImage, optionLoadingPhotoImage);
                // Tapping the photo opens the author's person screen through NavigationManager
                // with the fromPerson id.
                personImage.setOnClickListener(new PersonClickListener(entry.getFromPerson()));
            } else if (entry.getType().equals("person_post")) {
                textViewPerson.setText("");
                ImageLoader.getInstance().displayImage(null, personImage, optionLoadingPhotoImage);
                personImage.setOnClickListener(null);
            }
        }

        /**
         * Actions are hidden when login is disabled, interaction is off, or the entry is a short
         * post or poll. Otherwise the like count and icon follow the entry's "like" bookmark, and
         * a new LikeClickListener bound to this entry replaces any earlier one. The comment count
         * is text only, with its icon tinted in the disabled color.
         */
        private void setBookmarkCount(Entry entry) {
            if (mEventLoginDisable || !mFlagEntryInteractionEnable || entry.getType().equals("short_post") || entry.getType().equals("poll")) {
                if (actionsLayout != null) {
                    actionsLayout.setVisibility(View.GONE);
                }
            } else {
                int likeIcon;
                if (textViewLikeCount != null) {
                    textViewLikeCount.setText(String.valueOf(entry.getLikes()));
                    likeIcon = isLiked(entry) ? R.drawable.icon_like_on : R.drawable.icon_like_off;
                    imageViewLike.setImageResource(likeIcon);
                    imageViewLike.setOnClickListener(new LikeClickListener(entry, textViewLikeCount));
                }
                if (textViewCommentCount != null) {
                    textViewCommentCount.setText(String.valueOf(entry.getComments()));
                    BitmapUtils.applyColor(imageViewComment, mDisabledColor);
                }
            }
        }

        /**
         * Fills name, info and date, hiding each view whose value is empty.
         */
        private void setContent(Entry entry) {
            String type = entry.getType();
            if (textViewName != null) {
                if (TextUtils.isEmpty(entry.getName())) {
                    textViewName.setVisibility(View.GONE);
                } else {
                    // Featured names may wrap onto several lines; all other names are forced onto
                    // one line.
                    if (type.equals("featured")) {
                        textViewName.setSingleLine(false);
                    } else {
                        textViewName.setSingleLine(true);
                    }
                    textViewName.setVisibility(View.VISIBLE);
                    textViewName.setText(entry.getName());
                }
            }
            if (textViewInfo != null) {
                if (TextUtils.isEmpty(entry.getInfo())) {
                    textViewInfo.setVisibility(View.GONE);
                } else {
                    String text2 = entry.getInfo();
                    if (isLimited && text2.length() > MAX_TEXT_LENGTH)
                        text2 = text2.substring(0, MAX_TEXT_LENGTH);
                    textViewInfo.setVisibility(View.VISIBLE);
                    // Info text is rendered with clickable links in the section color; news info
                    // is capped at MAX_LINES_LENGTH lines.
                    textViewInfo.setText(LinkUtils.Companion.withClickableLinks(text2));
                    textViewInfo.setLinkTextColor(AppgradeApplication.listSectionColor);
                    if (type.equals("news")) {
                        textViewInfo.setMaxLines(MAX_LINES_LENGTH);
                    }
                    // The link movement method is attached only when LinkUtils reports a
                    // hyperlink, so plain text views get no link handling.
                    if (LinkUtils.Companion.stringHasHyperlink(text2, MAX_TEXT_LENGTH))
                        textViewInfo.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
            // Short posts hide the whole text content block. Polls and entries with pubDate 0 keep
            // the block but hide the date. Otherwise pubDate is multiplied by 1000, treating it as
            // seconds and handing milliseconds to SimpleDateFormat.
            if (textViewDate != null) {
                if (entry.getType().equals("short_post")) {
                    textViewDate.setVisibility(View.GONE);
                    textContentLayout.setVisibility(View.GONE);
                } else {
                    if (entry.getPubDate() == 0 || entry.getType().equals("poll")) {
                        textContentLayout.setVisibility(View.VISIBLE);
                        textViewDate.setVisibility(View.GONE);
                    } else {
                        textContentLayout.setVisibility(View.VISIBLE);
                        String formattedDate = mDateFormat.format(entry.getPubDate() * 1000);
                        textViewDate.setVisibility(View.VISIBLE);
                        textViewDate.setText(formattedDate);
                    }
                }
            }
        }

        /**
         * Liked means the bookmark map holds a "like" Bookmark whose active flag is 1; a missing
         * bookmark counts as not liked.
         */
        private boolean isLiked(Entity entry) {
            Bookmark like = entry.getBookmarks().get("like");
            return like != null && like.getActive() == 1;
        }

        /**
         * Opens the person screen for the id captured when the listener was created.
         */
        private class PersonClickListener implements View.OnClickListener {
            private final long mParticipantId;

            public PersonClickListener(Long participantId) {
                mParticipantId = participantId;
            }

            @Override
            public void onClick(View view) {
                NavigationManager.INSTANCE.open(mBaseActivity, "person", mParticipantId);
            }
        }

        /**
         * Handles like taps for one entry and updates the count view of the row it was bound to.
         */
        private class LikeClickListener implements View.OnClickListener {
            private final Entry mEntry;
            private ColoredTextView mTextViewLikeCount;

            public LikeClickListener(Entry entry, TextView textViewLikeCount) {
                mEntry = entry;
                mTextViewLikeCount = (ColoredTextView) textViewLikeCount;
            }

            @Override
            public void onClick(View view) {
                // Taps within 1000 ms of the last accepted tap anywhere in the adapter are
                // ignored; only accepted taps move mLastClickTime.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Logged-out users get the login dialog instead of a like.
                if (User.isLoggedIn()) {
                    setLike((ColoredImageView) view, mTextViewLikeCount, mEntry);
                } else {
                    DialogUtils.showLoginDialog(mBaseActivity);
                }
            }

            /**
             * Toggles on a background thread. The new state is the opposite of isLiked, read
             * before the action is saved. The count rises by one on a like and falls by one on an
             * unlike, never below zero: 4 unliked becomes 5 liked, while an unlike at 0 stays 0.
             * The Entry is the same object held in mEntries, so later binds show the new count.
             */
            private void setLike(ColoredImageView handler, ColoredTextView textView, Entry entry) {

                ThreadHelperKt.runOnBackground(
                        () -> {
                            // The id goes into mIdIgnoreUpdateBroadcastList before the count
                            // changes or any save starts.
                            mIdIgnoreUpdateBroadcastList.add(entry.getId());
                            boolean liked = !isLiked(entry);
                            if (liked) {
                                entry.setLikes(entry.getLikes() + 1);
                            } else if (entry.getLikes() > 0) {
                                entry.setLikes(entry.getLikes() - 1);
                            }
                            // View changes must run on the UI thread, so they are posted to the
                            // activity before the save calls. handler and textView are the views
                            // captured when the tap happened.
                            mBaseActivity.runOnUiThread(
                                    () -> {
                                        int likeIcon = liked ? R.drawable.icon_like_on : R.drawable.icon_like_off;
                                        handler.setImageResource(likeIcon);
                                        textView.setText(String.valueOf(entry.getLikes()));
                                    });
                            // The bookmark action is handed to BookmarkManager, then the database
                            // count is set to the already adjusted value.
                            BookmarkManager.saveActionAsync(entry, "like", liked ? 1 : 0);
                            AppgradeDatabase.getInstance().updateBookmarkCount("like", entry, entry.getLikes());
                            return null;
                        });
            }
        }
    }

    /**
     * Views of a recommendation card, tagged with type "recommendation" and premium 0 so the reuse
     * checks can recognise it.
     */
    private class RecommendationViewHolder extends ViewHolder {
        public TextView textViewTitle;
        public TextView textViewEntityTitle;
        public TextView textViewEntitySubtitle;
        public ColoredTextView textViewLink;
        public ImageView imageViewSquareImage;
        public ImageView imageViewCircleImage;

        public RecommendationViewHolder(View view) {
            mType = "recommendation";
            mPremium = 0;

            textViewTitle = (TextView) view.findViewById(R.id.recommendation_title);
            textViewEntityTitle = (TextView) view.findViewById(R.id.recommendation_entity_title);
            textViewEntitySubtitle = (TextView) view.findViewById(R.id.recommendation_entity_subtitle);
            textViewLink = (ColoredTextView) view.findViewById(R.id.recommendation_link_list);
            imageViewCircleImage = (ImageView) view.findViewById(R.id.recommendation_image_person);
            imageViewSquareImage = (ImageView) view.findViewById(R.id.recommendation_image);
        }

        /**
         * Fills one recommendation. Each branch sets visibility and alpha explicitly because the
         * view may be recycled from another recommendation.
         */
        public void bindViewHolder(Entity entity) {
            textViewTitle.setText(mEntryRecommendationTitle);

            // A person's photo goes in the circular view with center crop, any other entity's
            // photo in the square view with fit center; no photo hides both.
            if (!TextUtils.isEmpty(entity.getPhoto())) {
                if (entity.getEntity().equals("person")) {
                    imageViewCircleImage.setVisibility(View.VISIBLE);
                    imageViewSquareImage.setVisibility(View.GONE);
                    imageViewCircleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader.getInstance().displayImage(entity.getPhoto(), imageViewCircleImage, optionLoadingThumbnailImage);
                } else {
                    imageViewCircleImage.setVisibility(View.GONE);
                    imageViewSquareImage.setVisibility(View.VISIBLE);
                    imageViewSquareImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ImageLoader.getInstance().displayImage(entity.getPhoto(), imageViewSquareImage, optionLoadingThumbnailImage);
                }
            } else {
                imageViewCircleImage.setVisibility(View.GONE);
                imageViewSquareImage.setVisibility(View.GONE);
            }

            // Ongoing items show their time range as a dimmed title above their name. Persons show
            // their name above a dimmed company name. Others show only their name.
            if (entity.getEntity().equals("ongoing")) {
                textViewEntityTitle.setText(setOnGoingDate(entity));
                textViewEntitySubtitle.setText(entity.getName());
                textViewEntitySubtitle.setVisibility(View.VISIBLE);
                textViewEntityTitle.setAlpha(0.7f);
                textViewEntitySubtitle.setAlpha(1f);
            } else if (entity.getEntity().equals("person")) {
                // An entity whose kind is "person" must be a Person instance, or this cast throws
                // ClassCastException.
                String subtitle = ((Person) entity).getCompanyName();
                textViewEntityTitle.setText(entity.getName());
                textViewEntitySubtitle.setText(subtitle);
                textViewEntitySubtitle.setVisibility(View.VISIBLE);
                textViewEntityTitle.setAlpha(1f);
                textViewEntitySubtitle.setAlpha(0.7f);
            } else {
                textViewEntityTitle.setText(entity.getName());
                textViewEntitySubtitle.setVisibility(View.GONE);
                textViewEntityTitle.setAlpha(1f);
                textViewEntitySubtitle.setAlpha(0.7f);
            }
            // The detail icon for this type comes from the adapter-wide cache; ResourceManager is
            // asked only on a miss.
            Integer drawable = mDrawableIcon.get(entity.getType());
            if (drawable == null) {
                drawable = ResourceManager.getDetailIcon(entity.getType());
                mDrawableIcon.put(entity.getType(), drawable);
            }

            textViewLink.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
            textViewLink.setText(mEntryRecommendationAll);

            // The link opens the list for this entity kind and type through NavigationManager.
            textViewLink.setOnClickListener(new RecommendationClickListener(entity.getEntity(), entity.getType()));
        }

        /**
         * Builds the start day, a dash, then the start hour, the attraction_hour text and the end
         * hour; only the start day is shown. The entity must be an OnGoing.
         */
        private String setOnGoingDate(Entity entity) {
            String startHour = mHourFormatter.format(((OnGoing) entity).getStartDate());
            String endHour = mHourFormatter.format(((OnGoing) entity).getEndDate());
            String startDay = mDayFormatter.format(((OnGoing) entity).getStartDate());
            String hour = startHour
                    + " "
                    + ResourceManager.getString(R.string.attraction_hour)
                    + " "
                    + endHour;
            return startDay + " - " + hour;
        }

        /**
         * Captures the entity kind and type at bind time, so the tap opens the list they name.
         */
        private class RecommendationClickListener implements View.OnClickListener {
            String mEntity;
            String mType;

            public RecommendationClickListener(String entity, String type) {
                mEntity = entity;
                mType = type;
            }

            @Override
            public void onClick(View view) {
                NavigationManager.INSTANCE.open(mBaseActivity, mEntity, mType);
            }
        }
    }
}
