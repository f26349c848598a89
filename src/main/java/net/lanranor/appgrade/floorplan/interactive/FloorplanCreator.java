/*
 * Draws an exhibition floorplan into a 2048-pixel square Pixmap and shows it as a libGDX texture
 * under an orthographic camera that the user pans, pinch-zooms and taps. create() parses the
 * stands, builds fonts, icons, the pixmap and the AStar helper, and must run before render(). The
 * pixmap is both the picture and the grid that start points are read from, so its street, border
 * and stand colours carry meaning. Other callers and a route-finding thread only set fields or
 * flags (startSearchWithStand, drawTime, mUpdateFilters, renderNow). The next render() call acts
 * on them on the GL thread. Exhibitor names are drawn fresh each frame over the texture.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Place;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

public class FloorplanCreator implements ApplicationListener {

    /**
     * Set to true at the end of every render() call, including the one that only highlights
     * searched stands; being static, it is shared by all instances.
     */
    public static boolean doneLoading = false;

    private String mScreenName = "Map";

    /**
     * Side length of the square pixmap, texture and AStar grid, and the bound for the camera
     * position on both axes; stand rectangles are in this pixel space.
     */
    private int BUFFER_SIZE = 2048;

    private ArrayList<Stand> mStandList = null;
    private ArrayList<Stand> mServiceList = null;
    private Stand mStandFrom;
    private Stand mStandTo;

    //font settings
    private BitmapFont fontFpsSmall;
    private int textSize = 12;
    private GlyphLayout glyphLayout;
    //texture settings
    private Pixmap map;
    private Texture texture;
    private boolean isMapDark;

    // correcoes de borda
    private static final int BORDER_SIZE = Integer.parseInt(ResourceManager.getString(R.string.floorplan_border_size));

    //variaveis relacionadas ao path finding
    private ArrayList<Nodo> mPath = new ArrayList<Nodo>();
    private AStar mMyStar;

    //SpriteBatch e Camera
    private SpriteBatch batch;
    private OrthographicCamera camera;

    //variaveis de camera e screen
    private static float MAX_ZOOM_IN;
    private static float MIN_ZOOM_OUT;
    private int screenWidth;
    private int screenHeight;

    //icones dos servicos
    private Pixmap foodIcon, femaleToiletIcon, maleToiletIcon, unisexToiletIcon, entranceIcon, exitIcon,
            defaultServiceIcon;

    //right bottom panel
    private boolean mShowVisited = true;
    private boolean mShowFavorites = true;

    private boolean mUpdateFilters = false;

    //my stands
    private static final int VISITED_COLOR = 0xa69cff;
    private static final int FAVORITE_COLOR = 0xf5b519ff;
    private static final int SELECTED_COLOR = 0xa9ce39ff;
    public static final int SERVICE_COLOR = 0x626262ff;
    /**
     * The dark palette is assigned by setDarkColor. getBestStartPoint compares pixels to
     * STREET_COLOR exactly, so any change to these values changes which pixels count as street.
     */
    public static int STREET_COLOR;

    private static int WALL_COLOR;
    private static int STAND_LINE_COLOR;
    private static int STAND_PATH_BORDER;

    //progress dialog
    private ProgressDialog mProgress;
    private ProgressDialog mPathProgress;
    private Matrix4 projection;

    private Context mContext;

    /**
     * Set by redraw(); render() uploads the pixmap once more at the end of that frame and clears
     * it.
     */
    private boolean renderNow;

    private FloorPlanInteractiveFragment.FloorplanListener mFloorplanListener;

    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that constructs this
     * object; render() and the path thread use it to show toasts.
     */
    private final Handler mHandler = new Handler();
    /**
     * Places whose stands the next render() highlights instead of drawing a normal frame; that
     * frame sets it back to null.
     */
    private List<Place> startSearchWithStand = null;
    private boolean drawTime = false;

    /**
     * zoom[0] is the closest zoom and zoom[1] the farthest; an array with fewer than two elements
     * throws ArrayIndexOutOfBoundsException.
     */
    FloorplanCreator(Context context,  List<Place> startSearchWithStand, float[] zoom, FloorPlanInteractiveFragment.FloorplanListener floorplanListener) {
        mContext = context;
        mFloorplanListener = floorplanListener;
        this.startSearchWithStand = startSearchWithStand;
        MAX_ZOOM_IN = zoom[0];
        MIN_ZOOM_OUT = zoom[1];
        setDarkColor();
    }

    FloorplanCreator(Context context, float[] zooms, FloorPlanInteractiveFragment.FloorplanListener floorplanListener) {
        mContext = context;
        mFloorplanListener = floorplanListener;
        MAX_ZOOM_IN = zooms[0];
        MIN_ZOOM_OUT = zooms[1];
        setDarkColor();
    }

    /**
     * Wraps the toast in a Runnable so threads other than the Handler's can post it instead of
     * showing it directly.
     */
    private Runnable showMessage(final String message) {
        return () -> Toast.makeText(mContext,
                message, 1).show();
    }

    /**
     * isMapDark picks the grey clear colour in render(); the other values set the palette that
     * drawing and pathfinding depend on.
     */
    private void setDarkColor() {
        isMapDark = true;
        STREET_COLOR = 0x404040FF;
        STAND_PATH_BORDER = 0x414141FF;
        WALL_COLOR = 0x353535FF;
        STAND_LINE_COLOR = 0x404041FF;
    }

    /**
     * Order matters: the parse fills the stand lists and id map that every draw method reads. The
     * pixmap is then filled by redraw() and uploaded. AStar is built last, from the drawn pixmap
     * and the border colour.
     */
    @Override
    public void create() {
        ParserFloorplan m = new ParserFloorplan();
        m.parse();
        mServiceList = m.mServiceList;
        mStandList = m.mStandList;
        mStandsHashMap = m.mStandHashMap;

        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        //icones dos servicos
        foodIcon = new Pixmap(Gdx.files.internal("ic_food_ldpi.png"));
        unisexToiletIcon = new Pixmap(Gdx.files.internal("ic_toilet_ldpi.png"));
        defaultServiceIcon = new Pixmap(Gdx.files.internal("ic_service_ldpi.png"));
        femaleToiletIcon = new Pixmap(Gdx.files.internal("ic_toilet_female_ldpi.png"));
        maleToiletIcon = new Pixmap(Gdx.files.internal("ic_toilet_male_ldpi.png"));
        entranceIcon = new Pixmap(Gdx.files.internal("ic_entrance.png"));
        exitIcon = new Pixmap(Gdx.files.internal("ic_exit.png"));

        batch = new SpriteBatch();

        //cria a font
        glyphLayout = new GlyphLayout();
        FreeTypeFontGenerator fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal("ARIALBD.TTF"));
        FreeTypeFontGenerator.FreeTypeFontParameter fontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();

        // Font pixel size scales with screen density, e.g. 12 at density 2.0 gives a 24 px font.
        fontParameter.size = (int) (textSize * Gdx.graphics.getDensity());
        fontFpsSmall = fontGenerator.generateFont(fontParameter);
        fontGenerator.dispose();

        map = new Pixmap(BUFFER_SIZE, BUFFER_SIZE, Pixmap.Format.RGBA8888);
        texture = new Texture(BUFFER_SIZE, BUFFER_SIZE, Pixmap.Format.RGBA8888);
        // Nearest filtering when shrunk and linear when magnified.
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);

        //camera
        camera = new OrthographicCamera(screenWidth, screenHeight);
        // Starts at the farthest allowed zoom, showing the most of the plan.
        camera.zoom = MIN_ZOOM_OUT;

        InitCameraPosition();

        redraw();
        texture.draw(map, 0, 0);

        // Copy of the projection made before any render() has moved or zoomed the camera; it maps
        // the screen centre to the origin, one unit per pixel, which is why drawExhibitorName
        // subtracts half the screen size from projected points.
        projection = new Matrix4(camera.projection);
        // GestureDetector arguments: a 20 px tap square, 0.5 s between taps of a multi-tap, 2 s
        // for a long press and 0.15 s fling delay.
        Gdx.input.setInputProcessor(new GestureDetector(20f, 0.5f, 2f, 0.15f, new InputHandler()));
        mMyStar = new AStar(map, BUFFER_SIZE, BUFFER_SIZE, STAND_PATH_BORDER);
    }

    private void InitCameraPosition() {
        // World origin is the texture's bottom-left corner, so this starts a third of the way
        // across and halfway up.
        camera.position.set(BUFFER_SIZE/3, BUFFER_SIZE/2, 0);
    }

    @Override
    public void render() {
        // A frame with a pending search only repaints the pixmap with the found stands and does
        // not clear or draw the screen; later frames render normally. Places without a matching
        // stand id are skipped, and if none match, drawSelected shows the not-found toast.
        if(startSearchWithStand!=null){
            ArrayList<Stand> standsToShow = new ArrayList<>();
            mMyStar.resetaEstrela();

            for (Place it : startSearchWithStand) {
                Stand stand = mStandsHashMap.get(it.getId());
                if(stand!=null)
                    standsToShow.add(stand);
            }

            drawSelected(standsToShow);

            startSearchWithStand = null;
        }else{
            handleCameraPosition();
            handleCameraZoom();

            //ajustes de camera
            final GL20 gl = Gdx.graphics.getGL20();
            // The coverage bit is added only when the buffer format uses coverage sampling.
            int mask = GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT
                    | (Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0);
            Gdx.gl.glClear(mask);
            gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            // The clear colour set here is used by the glClear calls of the next frame.
            if(isMapDark){
                gl.glClearColor(0.25f, 0.25f, 0.25f, 1f);
            }else{
                gl.glClearColor(1f, 1f, 1f, 1f);
            }

            camera.update();
            // The map texture is drawn in world coordinates through the moving camera; the name
            // labels drawn after the switch to projection use screen-centred coordinates.
            batch.setProjectionMatrix(camera.combined);
            batch.begin();

            // drawTime is set by the path thread; running updatePixMap here keeps the pixmap
            // redraw and texture upload on the GL thread.
            if(drawTime){
                updatePixMap();
                drawTime = false;
            }
            // Filter toggles from showVisitedStands and showFavoritedStands are applied here, on
            // the GL thread.
            if(mUpdateFilters){
                redraw();
                texture.draw(map, 0, 0);
                mUpdateFilters = false;
            }

            // The texture's top row is the pixmap's row 0, so a pixmap y becomes world y
            // BUFFER_SIZE - y; tap and drawExhibitorName convert with that.
            batch.draw(texture, 0, 0);

            batch.setProjectionMatrix(projection);
            drawContent();

            batch.end();
        }

        doneLoading = true;

        if(renderNow){
            texture.draw(map,0,0);
            renderNow = false;
        }

        // The loading dialog from setProgressDialog is dismissed after the first frame that
        // reaches this point.
        if(mProgress != null)
            mProgress.dismiss();
    }

    /**
     * Clamps zoom into [MAX_ZOOM_IN, MIN_ZOOM_OUT]; the pinch handler may leave it outside, and
     * this brings it back every frame.
     */
    private void handleCameraZoom() {
        if (camera.zoom < MAX_ZOOM_IN) {
            camera.zoom = MAX_ZOOM_IN;
        } else if (camera.zoom > MIN_ZOOM_OUT) {
            camera.zoom = MIN_ZOOM_OUT;
        }
    }

    /**
     * redrawForSelected repaints the whole base map first, so an earlier route or selection
     * disappears. Each found stand is then filled with SELECTED_COLOR, and service stands get
     * their icon back on the selected background.
     */
    private void drawSelected(List<Stand> standsToShow){
        if(standsToShow==null || standsToShow.size()==0){
            mHandler.post(showMessage(ResourceManager.getString(R.string.floorplan_stand_not_found)));
            return;
        }

        redrawForSelected();
        map.setColor(SELECTED_COLOR);
        for (Stand stand : standsToShow) {
            map.fillRectangle((int) stand.rect.x, (int) stand.rect.y, (int) stand.rect.width, (int) stand.rect.height);
            if(isService(stand)){
                drawServiceStand(stand, SELECTED_COLOR);
            }
        }
        texture.draw(map, 0, 0);
    }

    /**
     * Keeps the camera centre inside the texture's 0..BUFFER_SIZE square on both axes.
     */
    private void handleCameraPosition() {
        if(camera.position.x<0)
            camera.position.x = 0;
        if(camera.position.x>BUFFER_SIZE)
            camera.position.x = BUFFER_SIZE;

        if(camera.position.y<0)
            camera.position.y = 0;
        if(camera.position.y>BUFFER_SIZE)
            camera.position.y = BUFFER_SIZE;
    }

    /**
     * Projects the stand's top-left corner, after flipping y to world space, into screen pixels,
     * then moves it into the centred space of projection. Words are counted from the start while
     * each fits the on-screen width and the stacked height fits; the count then goes to
     * drawWordsThatFits. If all words fit, currentIndex ends equal to words.length and all are
     * drawn.
     */
    private void drawExhibitorName(Stand stand) {
        Vector3 vec = new Vector3(stand.rect.x, BUFFER_SIZE - stand.rect.y, 0);
        camera.project(vec);
        vec.x -= screenWidth/2;
        vec.y -= screenHeight/2;

        int border = 10; //well know as padding
        vec.y -= border;

        if(!isStandInScreen(stand, vec))
            return;

        // Dividing by zoom gives the stand's size on screen, e.g. a 120 px wide stand at zoom 2.0
        // takes 60 px, less 10 of padding leaves 50 for text.
        float limitWidth = (stand.rect.width/camera.zoom)-border;
        float limitHeight = (stand.rect.height/camera.zoom)-20; //20 de topo e base
        String[] words = stand.exhibitorName.split(" ");
        int currentIndex = 0;
        float currentHeight = 0;

        for (; currentIndex < words.length; currentIndex++) {
            glyphLayout.setText(fontFpsSmall, words[currentIndex]);
            // Despite its name, this is the stacked text height if this word were added.
            float widthThanWillTake = currentHeight + glyphLayout.height;

            if(glyphLayout.width > limitWidth || widthThanWillTake > limitHeight){
                // The count steps back by one on the first word that fails; if that is the first
                // word, currentIndex becomes -1 and no word is drawn.
                currentIndex--;
                break;
            }

            currentHeight += glyphLayout.height + 5;
        }

        drawWordsThatFits(vec, 5, limitWidth, limitHeight, words, currentHeight, currentIndex);
    }

    private void drawWordsThatFits(Vector3 vec, int intervalWord, float limitWidth, float limitHeight, String[] words, float currentHeight, int currentIndex) {

        // Centres the text block vertically by dropping half the unused height below the label's
        // top. Each line sits glyph height plus intervalWord lower, using the height last measured
        // in glyphLayout.
        float currentY = (vec.y - (limitHeight - currentHeight) / 2);

        if(currentIndex > 0){
            for (int i = 0; i < currentIndex; i++) {
                fontFpsSmall.draw(batch, words[i], vec.x, currentY - ((glyphLayout.height + intervalWord) * i), limitWidth, Align.center, false);
            }
        } else if(camera.zoom == MAX_ZOOM_IN){
            currentY = (vec.y - (limitHeight - fontFpsSmall.getLineHeight()) / 2);
            fontFpsSmall.draw(batch, "+", vec.x, currentY, limitWidth, Align.center, false);
        }
    }

    /**
     * Passes the stand's on-screen box and the screen rectangle in centred coordinates, with the
     * height allowance extended by 50 px, to Utils.collide.
     */
    private boolean isStandInScreen(Stand stand, Vector3 vec) {
        return Utils.collide(vec.x, vec.y, stand.rect.width/camera.zoom, stand.rect.height/camera.zoom,
                -screenWidth/2,-screenHeight/2,screenWidth,screenHeight+50);
    }

    /**
     * Centres the icon in the stand, e.g. a 16x16 icon in a 40x40 stand at (100,200) goes to
     * (112,212). The icon-sized square is filled with the colour first, so transparent icon pixels
     * show that colour.
     */
    private void drawImageInStand(Stand stand, Pixmap image, int color) {
        int x = (int) (stand.rect.x + stand.rect.width / 2) - (image.getWidth() / 2);
        int y = (int) (stand.rect.y + stand.rect.height / 2) - (image.getHeight() / 2);

        map.setColor(color);
        map.fillRectangle(x, y, image.getWidth(), image.getHeight());

        map.drawPixmap(image, x, y);
    }

    /**
     * Runs every frame for each "stand" entry; services carry icons instead of names.
     */
    private void drawContent() {
        for (Stand stand : mStandList) {
            if(stand.type.equals("stand"))
                drawExhibitorName(stand);
        }
    }

    private void drawServices(){
        for (Stand stand : mServiceList) {
            drawServiceStand(stand, stand.color);
        }
    }

    /**
     * wall and hidden_wall ignore the colour argument. hidden_wall is painted in STREET_COLOR, so
     * it looks like street and passes getBestStartPoint's pixel test; any unknown type gets the
     * default service icon.
     */
    private void drawServiceStand(Stand stand, int color){
        switch (stand.type){
            case "wc":
                drawImageInStand(stand, unisexToiletIcon, color);
                break;
            case "food":
                drawImageInStand(stand, foodIcon, color);
                break;
            case "f_wc":
                drawImageInStand(stand, femaleToiletIcon, color);
                break;
            case "m_wc":
                drawImageInStand(stand, maleToiletIcon, color);
                break;
            case "entrance":
                drawImageInStand(stand, entranceIcon, color);
                break;
            case "exit":
                drawImageInStand(stand, exitIcon, color);
                break;
            case "hidden_wall":
                map.setColor(STREET_COLOR);
                map.fillRectangle((int) stand.rect.x, (int) stand.rect.y, (int) stand.rect.width, (int) stand.rect.height);
                break;
            case "wall":
                map.setColor(WALL_COLOR);
                map.fillRectangle((int) stand.rect.x, (int) stand.rect.y, (int) stand.rect.width, (int) stand.rect.height);
                break;
            default:
                drawImageInStand(stand, defaultServiceIcon, color);
        }
    }

    /**
     * Every non-"stand" type counts, walls included.
     */
    private boolean isService(Stand stand) {
        return !stand.type.equals("stand");
    }

    /**
     * Rebuilds every GL and pixmap resource, as after a lost context. The old objects are disposed
     * before they are replaced.
     */
    @Override
    public void resume() {
        // The camera, projection and input processor are kept; only drawing resources are rebuilt.
        disposeResources();
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        //icones dos servicos
        foodIcon = new Pixmap(Gdx.files.internal("ic_food_ldpi.png"));
        unisexToiletIcon = new Pixmap(Gdx.files.internal("ic_toilet_ldpi.png"));
        defaultServiceIcon = new Pixmap(Gdx.files.internal("ic_service_ldpi.png"));
        femaleToiletIcon = new Pixmap(Gdx.files.internal("ic_toilet_female_ldpi.png"));
        maleToiletIcon = new Pixmap(Gdx.files.internal("ic_toilet_male_ldpi.png"));
        entranceIcon = new Pixmap(Gdx.files.internal("ic_entrance.png"));
        exitIcon = new Pixmap(Gdx.files.internal("ic_exit.png"));

        batch = new SpriteBatch();

        //cria a font
        glyphLayout = new GlyphLayout();
        FreeTypeFontGenerator fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal("ARIALBD.TTF"));
        FreeTypeFontGenerator.FreeTypeFontParameter fontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();

        fontParameter.size = (int) (textSize * Gdx.graphics.getDensity());
        fontFpsSmall = fontGenerator.generateFont(fontParameter);
        fontGenerator.dispose();

        map = new Pixmap(BUFFER_SIZE, BUFFER_SIZE, Pixmap.Format.RGBA8888);
        texture = new Texture(BUFFER_SIZE, BUFFER_SIZE, Pixmap.Format.RGBA8888);
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);

        // This uploads the still-empty pixmap. The redraw() after it sets renderNow, so the
        // painted map reaches the texture at the end of the next render().
        texture.draw(map, 0, 0);
        redraw();
        // Rebuilt because the previous AStar was given the pixmap that disposeResources just
        // released.
        mMyStar = new AStar(map, BUFFER_SIZE, BUFFER_SIZE, STAND_PATH_BORDER);
    }

    /**
     * Builds new Stand objects from both stands' fields and grows their rects by BORDER_SIZE on
     * every side, so probes land just past the border halo that drawPathBorder paints. Each stand
     * first tries the side facing the other horizontally, then vertically, then the two far sides.
     * For example, a target left of and above the source tries right, below, left, above, while
     * the source tries left, above, right, below.
     */
    private Point[] getStartPoint2D(Stand stand1, Stand stand2) {

        Stand stand1Aux = new Stand(stand1.coordinate, stand1.standId,
                stand1.exhibitorId, stand1.exhibitorName, stand1.type, stand1.floor, stand1.color);
        Stand stand2Aux = new Stand(stand2.coordinate, stand2.standId,
                stand2.exhibitorId, stand2.exhibitorName, stand2.type, stand2.floor, stand2.color);

        Rectangle rectFrom = stand1Aux.rect;
        rectFrom.x -= BORDER_SIZE;
        rectFrom.y -= BORDER_SIZE;
        rectFrom.width += BORDER_SIZE * 2;
        rectFrom.height += BORDER_SIZE * 2;

        Rectangle rectTo = stand2Aux.rect;
        rectTo.x -= BORDER_SIZE;
        rectTo.y -= BORDER_SIZE;
        rectTo.width += BORDER_SIZE * 2;
        rectTo.height += BORDER_SIZE * 2;

        Integer[] orderTo = new Integer[4];
        Integer[] orderFrom = new Integer[4];

        if (rectTo.x < rectFrom.x) {
            orderTo[0] = 1;
            orderTo[2] = 3;

            orderFrom[0] = 3;
            orderFrom[2] = 1;
        } else {
            orderTo[0] = 3;
            orderTo[2] = 1;

            orderFrom[0] = 1;
            orderFrom[2] = 3;
        }
        if (stand2Aux.rect.y < stand1Aux.rect.y) {
            orderTo[1] = 0;
            orderTo[3] = 2;

            orderFrom[1] = 2;
            orderFrom[3] = 0;
        } else {
            orderTo[1] = 2;
            orderTo[3] = 0;

            orderFrom[1] = 0;
            orderFrom[3] = 2;
        }

        return new Point[]{
                getBestStartPoint(orderFrom, stand1Aux), getBestStartPoint(orderTo, stand2Aux)
        };
    }

    // sides tried in the given order: 0 below, 1 right, 2 above, 3 left; first one on the street wins
    private Point getBestStartPoint(Integer[] orderFrom, Stand stand) {
        // Each probe is one pixel past the midpoint of an edge; null means none of the four sides
        // touches street.
        for (int i : orderFrom) {
            switch (i) {
                case 0:
                    int x = (int) (stand.rect.x + stand.rect.width / 2);
                    int y = (int) (stand.rect.y + stand.rect.height + 1);

                    if (map.getPixel(x, y) == STREET_COLOR) {
                        return new Point(x, y);
                    }
                    break;
                case 1:
                    x = (int) (stand.rect.x + stand.rect.width + 1);
                    y = (int) (stand.rect.y + stand.rect.height / 2);

                    if (map.getPixel(x, y) == STREET_COLOR) {
                        return new Point(x, y);
                    }
                    break;
                case 2:
                    x = (int) (stand.rect.x + stand.rect.width / 2);
                    y = (int) (stand.rect.y - 1);

                    if (map.getPixel(x, y) == STREET_COLOR) {
                        return new Point(x, y);
                    }
                    break;
                case 3:
                    x = (int) (stand.rect.x - 1);
                    y = (int) (stand.rect.y + stand.rect.height / 2);

                    if (map.getPixel(x, y) == STREET_COLOR) {
                        return new Point(x, y);
                    }
                    break;
            }
        }

        return null;
    }

    /**
     * Runs off the GL thread. getStartPoint2D gets mStandTo first, so points[0] is mStandTo's
     * probe and points[1] mStandFrom's, and calculaPath receives mStandFrom's point then
     * mStandTo's. On failure both stands are cleared and the dialog dismissed. On success only
     * mPath and drawTime change, and the next render() draws the route.
     */
    private Thread createPath() {
        return new Thread() {

            @Override
            public void run() {
                Point points[] = getStartPoint2D(mStandTo, mStandFrom);

                Point from = points[0];
                Point to = points[1];

                if (from == null || to == null) {
                    mStandFrom = null;
                    mStandTo = null;
                    if(mPathProgress != null)
                        mPathProgress.dismiss();
                    mHandler.post(showMessage(mContext.getString(R.string.floorplan_stand_not_found)));
                    return;
                }

                mPath = mMyStar.calculaPath(to.x,to.y,from.x, from.y);
                drawTime = true;
            }
        };
    }

    /**
     * mStandFrom and mStandTo must both be set, or getStartPoint2D dereferences null on the new
     * thread. The redraw comes first so the probes see plain street pixels rather than an old
     * route or highlight painted in SELECTED_COLOR.
     */
    public void showPath() {

        setPathProgressDialog();

        redraw();
        createPath().start();
    }

    /**
     * Lays the route over a fresh base map as 5x5 squares per node and fills both endpoints inset
     * by one pixel. Grid lines and service icons are then redrawn on top, so route squares do not
     * hide them, before the upload and dismissing the path dialog.
     */
    private void updatePixMap() {
        redraw();

        map.setColor(SELECTED_COLOR);
        for (Nodo nodo : mPath) {
            map.fillRectangle(nodo.x, nodo.y, 5, 5);
        }

        map.setColor(SELECTED_COLOR);

        if (mStandFrom != null) {
            map.fillRectangle((int) (mStandFrom.rect.x + 1), (int) (mStandFrom.rect.y + 1), (int) (mStandFrom.rect.width - 1),
                    (int) (mStandFrom.rect.height - 1));
        }

        if (mStandTo != null) {
            map.fillRectangle((int) (mStandTo.rect.x + 1), (int) (mStandTo.rect.y + 1), (int) (mStandTo.rect.width - 1),
                    (int) (mStandTo.rect.height - 1));
        }

        drawMapLinesGrid();
        drawServices();
        texture.draw(map, 0, 0);
        if(mPathProgress != null)
            mPathProgress.dismiss();
    }

    /**
     * Outlines only "stand" entries, in STAND_LINE_COLOR.
     */
    private void drawMapLinesGrid() {
        map.setColor(STAND_LINE_COLOR);
        for (Stand stand : mStandList) {
            if (stand.type.equals("stand"))
                map.drawRectangle((int) stand.rect.x, (int) stand.rect.y, (int) stand.rect.width, (int) stand.rect.height);
        }
    }

    /**
     * Layers from the bottom: street, border halos, stand fills, favourites, visited, services,
     * then outlines; visited wins where a stand is both. renderNow makes render() upload the
     * result.
     */
    public void redraw() {
        drawFloorplanBackground();
        drawPathBorder();
        drawStands();
        if(mShowFavorites)
            drawFavorites();
        if(mShowVisited)
            drawVisited();
        drawServices();
        drawMapLinesGrid();

        renderNow = true;
    }

    /**
     * Same layers as redraw() but leaves renderNow alone; callers upload the texture themselves.
     */
    public void redrawForSelected() {
        drawFloorplanBackground();
        drawPathBorder();
        drawStands();
        if(mShowFavorites)
            drawFavorites();
        if(mShowVisited)
            drawVisited();
        drawServices();
        drawMapLinesGrid();
    }

    /**
     * Skips the street background, so pixels outside the halos keep whatever was drawn before.
     */
    public void redrawForMap() {
        drawPathBorder();
        drawStands();
        if(mShowFavorites)
            drawFavorites();
        if(mShowVisited)
            drawVisited();
        drawServices();
        drawMapLinesGrid();
    }

    private void drawFloorplanBackground(){
        map.setColor(STREET_COLOR);
        map.fillRectangle(0, 0, map.getWidth(), map.getHeight());
    }

    private void drawStands(){
        for (Stand stand : mStandList) {
            map.setColor(stand.color);
            map.fillRectangle((int) stand.rect.x, (int) stand.rect.y, (int) stand.rect.width, (int) stand.rect.height);
        }
    }

    /**
     * Grows each rect by BORDER_SIZE per side, e.g. with 3, a 40x20 stand at (10,10) gets a halo
     * at (7,7) of 46x26; this colour is what create and resume pass to AStar.
     */
    private void drawPathBorder(){
        for (Stand stand : mStandList) {
            map.setColor(STAND_PATH_BORDER);
            map.fillRectangle((int) stand.rect.x - BORDER_SIZE, (int) stand.rect.y - BORDER_SIZE, (int) stand.rect.width + BORDER_SIZE * 2, (int) stand.rect.height + BORDER_SIZE * 2);
        }
    }

    private HashMap<Long, Stand> mStandsHashMap;

    /**
     * Queries the database on the calling thread at every redraw; rows whose "_id" has no stand in
     * the map are skipped, and the cursor is closed after the loop.
     */
    private void drawFavorites() {
        Cursor c = AppgradeDatabase.getInstance().retrieveAllFavoriteCompaniesWithPlace();
        map.setColor(FAVORITE_COLOR);
        while (c.moveToNext()) {
            long id = c.getLong(c.getColumnIndex("_id"));
            Stand stand = mStandsHashMap.get(id);
            if (stand != null) {
                map.fillRectangle((int) stand.rect.x, (int) stand.rect.y, (int) stand.rect.width, (int) stand.rect.height);
            }
        }
        c.close();
    }

    private void drawVisited() {
        Cursor c = AppgradeDatabase.getInstance().retrieveAllVisitedCompaniesWithPlace();
        map.setColor(VISITED_COLOR);
        while (c.moveToNext()) {
            long id = c.getLong(c.getColumnIndex("_id"));
            Stand stand = mStandsHashMap.get(id);
            if (stand != null) {
                map.fillRectangle((int) stand.rect.x, (int) stand.rect.y, (int) stand.rect.width, (int) stand.rect.height);
            }
        }
        c.close();
    }

    /**
     * Applied by the next render() call, which highlights the matching stands.
     */
    void startWithStandToSearch(ArrayList<Place> list) {
        startSearchWithStand = list;
    }

    @Override
    public void dispose() {
        disposeResources();
    }

    /**
     * The null checks let this run when create has not allocated everything, as in resume on a
     * fresh instance.
     */
    private void disposeResources() {
        Pixmap[] pixmaps = {foodIcon, femaleToiletIcon, maleToiletIcon, unisexToiletIcon, entranceIcon,
                exitIcon, defaultServiceIcon, map};
        for (Pixmap p : pixmaps)
            if (p != null) p.dispose();
        if (texture != null) texture.dispose();
        if (fontFpsSmall != null) fontFpsSmall.dispose();
        if (batch != null) batch.dispose();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resize(int width, int height) {
    }

    /**
     * Only flags the change; render() repaints on the GL thread next frame.
     */
    void showVisitedStands(boolean b) {
        mShowVisited = b;
        mUpdateFilters = true;
    }

    void showFavoritedStands(boolean b) {
        mShowFavorites = b;
        mUpdateFilters = true;
    }


    /**
     * The previous stand is repainted in its own colour at once, so a favourite or visited tint on
     * it stays off until the next full redraw.
     */
    void setStandFrom(Stand stand) {
        if(mStandFrom != null)
            clearStand(mStandFrom);
        mStandFrom = stand;
    }

    void setStandTo(Stand stand) {
        if(mStandTo != null)
            clearStand(mStandTo);
        mStandTo = stand;
    }

    /**
     * Uploads the whole pixmap, so it needs the GL context of the calling thread.
     */
    private void clearStand(Stand stand) {
        map.setColor(stand.color);
        map.fillRectangle((int) stand.rect.x, (int) stand.rect.y, (int) stand.rect.width, (int) stand.rect.height);
        texture.draw(map, 0, 0);
    }

    /**
     * Dismisses any earlier loading dialog before showing a new one; render() dismisses it.
     */
    void setProgressDialog() {
        if(mContext != null) {
            if(mProgress != null)
                mProgress.dismiss();
            mProgress = ProgressDialog.show(mContext, null, ResourceManager.getString(R.string.loading_message), true);
        }
    }

    private void setPathProgressDialog() {
        if(mContext != null) {
            if(mPathProgress != null)
                mPathProgress.dismiss();
            mPathProgress = ProgressDialog.show(mContext, null, ResourceManager.getString(R.string.floorplan_calculating), true);
        }
    }

    /**
     * Returns null for an unknown id, and the map is null until create has run.
     */
    Stand getStand(long standId) {
        return mStandsHashMap.get(standId);
    }

    class InputHandler implements GestureDetector.GestureListener {

        /**
         * Zero means no pinch is in progress; zoom() records the starting zoom on its first call
         * and pinchStop clears it.
         */
        private float zoomAtPinchStart = 0;

        @Override
        public boolean touchDown (float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean tap (float x, float y, int count, int button) {
            // Unprojects the touch into world space, then flips y into pixmap space to compare
            // with stand centres. Only the first stand that Utils.collideCircular accepts, using
            // its centre and smallerSide, is reported.
            Vector3 vec = new Vector3(x, y, 0);
            camera.unproject(vec);
            for (Stand stand : mStandList) {
                PointF center = stand.center;
                if(Utils.collideCircular(vec.x, BUFFER_SIZE - vec.y, center.x, center.y, 1.0, stand.smallerSide)){
                    mFloorplanListener.onStandClick(stand);
                    break;
                }
            }
            return false;
        }

        @Override
        public boolean longPress (float x, float y) {
            return false;
        }

        @Override
        public boolean fling (float velocityX, float velocityY, int button) {
            return false;
        }

        @Override
        public boolean pan (float x, float y, float deltaX, float deltaY) {
            // The drag is scaled by zoom so the map follows the finger at any zoom, e.g. a 10 px
            // drag at zoom 2.0 moves the camera 20 units. x is negated and y is not because screen
            // y grows down and world y grows up. A move that leaves 0..BUFFER_SIZE on either axis
            // is dropped whole.
            Vector3 cameraMove = new Vector3(camera.position);
            cameraMove.add(-deltaX * camera.zoom, deltaY * camera.zoom, 0);

            if(!(cameraMove.x < 0 || cameraMove.x > BUFFER_SIZE))
                if(!(cameraMove.y < 0 || cameraMove.y > BUFFER_SIZE))
                    camera.position.set(cameraMove);
            return false;
        }

        @Override
        public boolean panStop (float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean zoom (float initialDistance, float distance) {
            // Scales the zoom the pinch started with; handleCameraZoom brings the result back into
            // the allowed range on the next frame.
            if (zoomAtPinchStart == 0)
                zoomAtPinchStart = camera.zoom;
            // Spreading the fingers from 200 to 400 px with a starting zoom of 1.0 gives 0.5,
            // which magnifies.
            camera.zoom = zoomAtPinchStart * initialDistance / distance;
            return false;
        }

        @Override
        public boolean pinch (Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
            return false;
        }

        @Override
        public void pinchStop () {
            zoomAtPinchStart = 0;
        }
    }
}
