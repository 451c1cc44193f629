package com.valrono.spinner.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.valrono.spinner.SpinnerGame;
import com.valrono.spinner.model.StoreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Store screen showing a header with navigation and a coin counter above a scrolling list of
 * purchasable items.
 */
public class StoreScreen extends AbstractScreen {
    private static final String logTag = StoreScreen.class.getSimpleName();

    // Scene2D UI
    Stage stage;
    Skin skin;

    // HUD and scalable root tables for the scene2d gui
    private Table rootTable;

    private ScrollPane scrollPane;

    // Buttons
    private ImageButton playButton;
    private ImageButton spinnerButton;

    // Background image
    private Texture background;

    // Reset to false on every show
    private boolean refreshPending;

    // The camera used for displaying the scene2d.
    private OrthographicCamera camera;

    // The viewport used by the scene2d.
    private Viewport viewport;

    // Labels
    private Label goldLabel;

    private List<StoreItem> items;
    private List<Table> itemTables;


    public StoreScreen(SpinnerGame game) {
        super(game);
        camera = new OrthographicCamera();
        // The UI is laid out in a fixed 1080 by 1920 world that is scaled to fit the window.
        viewport = new FitViewport(1080.0F, 1920.0F, camera);
        viewport.a();
        stage = new Stage(viewport);
        loadAssets();

        items = new ArrayList<StoreItem>();
        itemTables = new ArrayList<Table>();
        // This replaces the empty list made above with the game's store items, which may be null.
        items = game.gameData.getStoreItems();

    }

    @Override
    protected void loadAssets() {
        game.assets.b("ui/assets_shop.atlas", TextureAtlas.class);
        game.assets.b();
    }

    @Override
    public void a() {
        super.a();

        // Clear Stage, reload Skins and assets.
        Gdx.d.a(stage);
        // The stage is cleared first so repeated shows do not stack a second copy of the header
        // and list on the old actors.
        stage.d();

        // A fresh skin is built on each show from both atlases, so the shop atlas loaded by
        // loadAssets must be finished before show runs.
        skin = new Skin();
        skin.a("default-font", game.smallFont);
        skin.a(game.assets.a("ui/assets_hud.atlas", TextureAtlas.class));
        skin.a(game.assets.a("ui/assets_shop.atlas", TextureAtlas.class));

        //Background
        background = game.assets.a("img/background.jpg",Texture.class);

        rootTable = new Table();
        rootTable.e(true);
        rootTable.a(Align.top);
        rootTable.e(20f);

        // Cleared on every show before the UI is rebuilt; no shown code reads or sets it
        // otherwise.
        refreshPending = false;

        // build all scene2d components
        buildHeader( rootTable );
        buildItemList( rootTable );

        stage.b( rootTable );

        game.analytics.logCoinsScreen();
    }

    private void buildHeader( Table rootTable ) {
        Table headerTable = new Table();

        // Create play button
        ImageButton.ImageButtonStyle playButtonStyle = new ImageButton.ImageButtonStyle();
        playButtonStyle.g = -10;
        playButtonStyle.h = -10;
        playButtonStyle.m = skin.e( "icon_play" );
        playButton = new ImageButton( playButtonStyle );
        playButton.a(new BackButtonClickListener());
        headerTable.d( playButton ).f().a( 220f, 220f ).a( Align.left );

        // Create spinners button
        ImageButton.ImageButtonStyle spinnersButtonStyle = new ImageButton.ImageButtonStyle();
        spinnersButtonStyle.g = -10;
        spinnersButtonStyle.h = -10;
        spinnersButtonStyle.m = skin.e( "icon_spinner" );
        spinnerButton = new ImageButton( spinnersButtonStyle );
        spinnerButton.a(new SpinnersScreenButtonClickListener());
        headerTable.d( spinnerButton ).f().a( 220f, 220f ).a( Align.right );

        headerTable.L();

        Table counterTable = new Table();
        Table counterBackTable = new Table();
        Table counterContentTable = new Table();

        // Add background
        counterBackTable.d(new Image(skin.e("icon_counter_long"))).a(550f, 150f).a(Align.center);

        // Add coins and image
        Table goldTable = new Table();
        // Placeholder text until update writes the coin count each frame.
        goldLabel = new Label("1", game.largeLabelStyle);
        Image gold = new Image(skin.e("icon_gold"));
        goldTable.d( goldLabel ).a(Align.center);
        counterContentTable.d( goldTable ).a(310f).a(Align.right).d(140f);

        counterContentTable.d( gold ).a(220f, 220f).a(Align.right).f(20f);

        Stack counterStack = new Stack();
        counterStack.d(counterBackTable);
        counterStack.d(counterContentTable);


        headerTable.d( counterStack ).c().f().a( Align.center ).b(2);

        // Add everything to root table
        rootTable.d( headerTable ).f().b().a( Align.top );

    }

    private void buildItemList( Table rootTable ) {
        // With a null or empty item list no scroll pane is created and the screen shows only the
        // header.
        if( items != null && items.size() > 0) {
            // Create table for all items
            if( items.size() != itemTables.size() ){
                // Item tables are only built when their count differs from the item count, so on a
                // later show the tables from the first show are reused. If sizes already differ,
                // new tables are appended to the old ones.
                for( StoreItem item : items ){
                    itemTables.add( createItemTable( item ));
                }
            }

            Table listTable = new Table();
            for( Table table : itemTables ) listTable.d( table ).a( Align.center );

            scrollPane = new ScrollPane( listTable );
            scrollPane.m( 0.5f );

            // Add everything to root table
            rootTable.L();
            rootTable.d( scrollPane ).a( Align.center ).c(80f);
        }
    }

    public Table createItemTable( StoreItem item ) {

        // A null item yields an empty table so the list keeps one entry per item.
        if( item == null ) return new Table();

        // Create table for the item
        Table itemTable = new Table();

        Table itemForeTable = new Table();
        Table itemBackTable = new Table();

        // Layer one, container holding the item texts
        Table priceTable = new Table();
        Label quantityLabel = new Label( item.getCoinsText(), game.largeLabelStyle);
        Table quantityTable = new Table();
        quantityTable.d(quantityLabel).a( Align.center );
        priceTable.d(quantityTable).a( 280f ).a( Align.left ).d( 30f ).e( 30f );

        Label priceLabel = new Label( item.getPriceText(), game.largeLabelStyle );
        priceTable.L();
        priceTable.d( priceLabel ).a( 8 ).c( 20f ).d(1f).e();

        itemForeTable.d(priceTable).a(10).c(45f).d(120f).e();

        itemForeTable.L();
        itemForeTable.d( new Label( item.getBonusText(), game.largeLabelStyle ) ).a( Align.bottom ).e( 40f ).e();

        Table itemBackgroundTable = new Table();
        itemBackgroundTable.d(new Image(skin.e("shop_base"))).a(900f,800f).a(Align.center);


        // Layer two, container holding layer one
        itemBackTable.d(itemForeTable).a(900f,800f).a(Align.center).b().e();

        itemForeTable.e(true);
        itemBackTable.e(true);

        Table boxTable = new Table();
        Image box;
        // Only ids 2 to 6 get their own box image, e.g. id 4 uses "baule4"; every other id,
        // including 1, 0 or negatives, falls back to "baule1".
        if(item.id > 1 && item.id<=6){
            box = new Image(skin.e(String.format("baule%d", item.id)));
        }else{
            box = new Image(skin.e("baule1"));
        }
        boxTable.d(box).a(500f, 500f).a(Align.center);



        Stack itemStack = new Stack();
        itemStack.d(itemBackgroundTable);
        itemStack.d(itemBackTable);
        itemStack.d(boxTable);

        // Button at bottom of each item
        itemTable.d(itemStack).a(900f,800f).b().f();
        ImageButton buyButton = new ImageButton(skin.e("icon_gold"));
        // The listener captures the id at build time, so a reused item table keeps buying the id
        // it was created with.
        buyButton.a(new BuyButtonClickListener(item.id));
        itemTable.L();
        itemTable.d( buyButton ).a( 5 );

        return itemTable;
    }

    private void update (float deltaTime) {
        stage.a(deltaTime);
        // The gold label is null until the header is built on the first show, so update can run
        // before that without failing.
        if(goldLabel != null)
            goldLabel.a(""+game.state.coins);
    }

    @Override
    public void resize(int width, int height) {
        viewport.a(width,height);
    }

    @Override
    public void render(float deltaTime) {
        super.render(deltaTime);
        update(deltaTime);

        // The screen is cleared to black before the background and the stage are drawn.
        Gdx.g.glClearColor(0, 0, 0, 1.0f);
        Gdx.g.glClear( GL20.GL_COLOR_BUFFER_BIT);

        // render
        game.batch.a();
        // The background is drawn over the full 1080 by 1920 world size used by the FitViewport.
        game.batch.a(background, 0f, 0f, 1080.0F, 1920.0F);
        game.batch.b();
        stage.a();
    }

    private class BackButtonClickListener extends ClickListener
    {
        @Override
        public void b( InputEvent event, float x, float y )
        {
            super.b(event, x, y);
            game.showPlayScreen();
        }
    }

    private class SpinnersScreenButtonClickListener extends ClickListener
    {
        @Override
        public void b( InputEvent event, float x, float y )
        {
            super.b(event, x, y);
            game.showSpinnersScreen();
        }
    }

    private class BuyButtonClickListener extends ClickListener
    {
        int itemId;

        public BuyButtonClickListener( int itemId ){
            this.itemId = itemId;
        }

        @Override
        public void b( InputEvent event, float x, float y )
        {
            super.b(event, x, y);
            game.billing.purchaseBox(itemId);
        }
    }
}
