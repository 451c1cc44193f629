/*
 * Builds and renders the coin store screen: a header with two navigation buttons and a gold
 * counter, and below it a scrollable list of purchasable items, each with a buy button. The
 * constructor sets up a fixed 1080x1920 fit viewport, the stage and the shop atlas, and fetches
 * the item list once. show then rebuilds the skin and the whole actor tree each time the screen
 * appears, reusing item tables already built. Each frame, render advances the stage, copies
 * game.state.coins into the gold label, draws the background with the game batch and then draws
 * the stage. Buy clicks pass the item id to game.billing.purchaseBox.
 */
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
        // All sizes and paddings below are in these 1080x1920 world units; the fit viewport keeps
        // that aspect ratio on any screen.
        viewport = new FitViewport(1080.0F, 1920.0F, camera);
        viewport.apply();
        stage = new Stage(viewport);
        // Runs before show can query the shop atlas; loadAssets blocks until it is loaded.
        loadAssets();

        // Kept across show calls so that buildItemList can reuse tables it already built.
        itemTables = new ArrayList<Table>();
        // The game's store items, which may be null.
        items = game.gameData.getStoreItems();

    }

    @Override
    protected void loadAssets() {
        game.assets.load("ui/assets_shop.atlas", TextureAtlas.class);
        // finishLoading blocks until every queued asset is loaded. show also reads
        // ui/assets_hud.atlas and img/background.jpg, which are not queued here, so they must
        // already be loaded by the asset manager.
        game.assets.finishLoading();
    }

    @Override
    public void show() {
        super.show();

        // Clear Stage, reload Skins and assets.
        Gdx.input.setInputProcessor(stage);
        // Clearing removes the actors from the previous show, so the tree is not added twice.
        stage.clear();

        // Drawables are later looked up by region name in both atlases, so each name used below
        // must exist in one of them.
        skin = new Skin();
        skin.add("default-font", game.smallFont);
        skin.addRegions(game.assets.get("ui/assets_hud.atlas", TextureAtlas.class));
        skin.addRegions(game.assets.get("ui/assets_shop.atlas", TextureAtlas.class));

        //Background
        background = game.assets.get("img/background.jpg",Texture.class);

        rootTable = new Table();
        rootTable.setFillParent(true);
        rootTable.align(Align.top);
        rootTable.padTop(20f);

        refreshPending = false;

        // build all scene2d components
        buildHeader( rootTable );
        // Order matters: the header fills the first row, and buildItemList starts a new row before
        // adding the list, so the list sits under the header.
        buildItemList( rootTable );

        stage.addActor( rootTable );

        // Logs an analytics event each time the screen is shown.
        game.analytics.logCoinsScreen();
    }

    private void buildHeader( Table rootTable ) {
        Table headerTable = new Table();

        // Create play button
        ImageButton.ImageButtonStyle playButtonStyle = new ImageButton.ImageButtonStyle();
        // When pressed, the image shifts 10 units left and down as visual feedback.
        playButtonStyle.pressedOffsetX = -10;
        playButtonStyle.pressedOffsetY = -10;
        playButtonStyle.imageUp = skin.getDrawable( "icon_play" );
        playButton = new ImageButton( playButtonStyle );
        playButton.addListener(new BackButtonClickListener());
        // Both buttons expand horizontally, so they split the width; left and right alignment push
        // them to opposite edges.
        headerTable.add( playButton ).expandX().size( 220f, 220f ).align( Align.left );

        // Create spinners button
        ImageButton.ImageButtonStyle spinnersButtonStyle = new ImageButton.ImageButtonStyle();
        spinnersButtonStyle.pressedOffsetX = -10;
        spinnersButtonStyle.pressedOffsetY = -10;
        spinnersButtonStyle.imageUp = skin.getDrawable( "icon_spinner" );
        spinnerButton = new ImageButton( spinnersButtonStyle );
        spinnerButton.addListener(new SpinnersScreenButtonClickListener());
        headerTable.add( spinnerButton ).expandX().size( 220f, 220f ).align( Align.right );

        headerTable.row();

        Table counterTable = new Table();
        Table counterBackTable = new Table();
        Table counterContentTable = new Table();

        // Add background
        counterBackTable.add(new Image(skin.getDrawable("icon_counter_long"))).size(550f, 150f).align(Align.center);

        // Add coins and image
        Table goldTable = new Table();
        // The initial text is replaced on the first update with the current coin count.
        goldLabel = new Label("1", game.largeLabelStyle);
        Image gold = new Image(skin.getDrawable("icon_gold"));
        goldTable.add( goldLabel ).align(Align.center);
        counterContentTable.add( goldTable ).width(310f).align(Align.right).padLeft(140f);

        counterContentTable.add( gold ).size(220f, 220f).align(Align.right).padRight(20f);

        // A Stack draws its children over each other in the order added, so the counter image lies
        // behind the label and gold icon.
        Stack counterStack = new Stack();
        counterStack.add(counterBackTable);
        counterStack.add(counterContentTable);


        // colspan(2) lets the counter span both button columns of the row above.
        headerTable.add( counterStack ).fillX().expandX().align( Align.center ).colspan(2);

        // Add everything to root table
        rootTable.add( headerTable ).expandX().fill().align( Align.top );

    }

    private void buildItemList( Table rootTable ) {
        // With a null or empty list, no scroll pane is added and the screen shows only the header.
        if( items != null && items.size() > 0) {
            // Create table for all items
            if( items.size() != itemTables.size() ){
                for( StoreItem item : items ){
                    itemTables.add( createItemTable( item ));
                }
            }

            Table listTable = new Table();
            // Without row() calls, the items lie side by side in a single row that the scroll pane
            // lets the user scroll through.
            for( Table table : itemTables ) listTable.add( table ).align( Align.center );

            scrollPane = new ScrollPane( listTable );
            // After a flick, the pane keeps scrolling for half a second.
            scrollPane.setFlingTime( 0.5f );

            // Add everything to root table
            rootTable.row();
            rootTable.add( scrollPane ).align( Align.center ).padTop(80f);
        }
    }

    /**
     * Builds one 900x800 item card that stacks the shop_base image, a text layer (coins, price,
     * bonus) and a chest image, with a buy button below it. A null item returns an empty table, so
     * the list still gets an entry for it.
     */
    public Table createItemTable( StoreItem item ) {

        if( item == null ) return new Table();

        // Create table for the item
        Table itemTable = new Table();

        Table itemForeTable = new Table();
        Table itemBackTable = new Table();

        // Layer one, container holding the item texts
        Table priceTable = new Table();
        Label quantityLabel = new Label( item.getCoinsText(), game.largeLabelStyle);
        Table quantityTable = new Table();
        quantityTable.add(quantityLabel).align( Align.center );
        priceTable.add(quantityTable).width( 280f ).align( Align.left ).padLeft( 30f ).padBottom( 30f );

        Label priceLabel = new Label( item.getPriceText(), game.largeLabelStyle );
        priceTable.row();
        priceTable.add( priceLabel ).align( Align.left ).padTop( 20f ).padLeft(1f).expand();

        itemForeTable.add(priceTable).align(Align.topLeft).padTop(45f).padLeft(120f).expand();

        itemForeTable.row();
        itemForeTable.add( new Label( item.getBonusText(), game.largeLabelStyle ) ).align( Align.bottom ).padBottom( 40f ).expand();

        Table itemBackgroundTable = new Table();
        itemBackgroundTable.add(new Image(skin.getDrawable("shop_base"))).size(900f,800f).align(Align.center);


        // Layer two, container holding layer one
        itemBackTable.add(itemForeTable).size(900f,800f).align(Align.center).fill().expand();

        itemForeTable.setFillParent(true);
        itemBackTable.setFillParent(true);

        Table boxTable = new Table();
        Image box;
        // Ids 2 to 6 select "baule<id>"; for example, id 4 gives "baule4". Any other id, such as
        // 0, 1 or 7, falls back to "baule1".
        if(item.id > 1 && item.id<=6){
            box = new Image(skin.getDrawable(String.format("baule%d", item.id)));
        }else{
            box = new Image(skin.getDrawable("baule1"));
        }
        boxTable.add(box).size(500f, 500f).align(Align.center);



        // The chest is added last, so it is drawn over the background and the texts.
        Stack itemStack = new Stack();
        itemStack.add(itemBackgroundTable);
        itemStack.add(itemBackTable);
        itemStack.add(boxTable);

        // Button at bottom of each item
        itemTable.add(itemStack).size(900f,800f).fill().expandX();
        ImageButton buyButton = new ImageButton(skin.getDrawable("icon_gold"));
        // Each listener keeps the id of its own item.
        buyButton.addListener(new BuyButtonClickListener(item.id));
        itemTable.row();
        // 5 is Align.center | Align.bottom.
        itemTable.add( buyButton ).align( 5 );

        return itemTable;
    }

    private void update (float deltaTime) {
        stage.act(deltaTime);
        // goldLabel stays null until show builds the header.
        if(goldLabel != null)
            goldLabel.setText(""+game.state.coins);
    }

    @Override
    public void resize(int width, int height) {
        // Recomputes the fitted screen area for the new window size while keeping the 1080x1920
        // aspect ratio.
        viewport.update(width,height);
    }

    @Override
    public void render(float deltaTime) {
        super.render(deltaTime);
        // The stage acts before drawing, so the frame shows the current state and coin count.
        update(deltaTime);

        Gdx.gl.glClearColor(0, 0, 0, 1.0f);
        // Any screen area outside the fitted viewport stays this black.
        Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT);

        // render
        game.batch.begin();
        // The background is stretched over the whole world. The batch is ended before stage.draw
        // because the stage renders with its own batch.
        game.batch.draw(background, 0f, 0f, 1080.0F, 1920.0F);
        game.batch.end();
        stage.draw();
    }

    private class BackButtonClickListener extends ClickListener
    {
        @Override
        public void clicked( InputEvent event, float x, float y )
        {
            super.clicked(event, x, y);
            // Leaves the store for the play screen.
            game.showPlayScreen();
        }
    }

    private class SpinnersScreenButtonClickListener extends ClickListener
    {
        @Override
        public void clicked( InputEvent event, float x, float y )
        {
            super.clicked(event, x, y);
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
        public void clicked( InputEvent event, float x, float y )
        {
            super.clicked(event, x, y);
            // Only starts the purchase; this listener does not change coins itself.
            game.billing.purchaseBox(itemId);
        }
    }
}
