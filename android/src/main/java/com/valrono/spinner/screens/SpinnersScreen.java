/*
 * Shows a horizontally scrolling gallery of spinners, with stats and either a price or an unlock
 * level for the one in view, and lets the player use or buy it. show does all setup each time: it
 * fetches the models, reloads atlases and the skin, clears the stage and rebuilds the layered
 * tables, bars and labels. Any event on the scroll pane calls updateSelection, which maps the
 * scroll offset to a model index and refreshes the bars, labels and preview. updateSelection
 * relies on bars and labels that show creates after the scroll pane. The action listener either
 * activates an owned spinner or buys one when coins exceed its price, then opens the play screen.
 */
package com.valrono.spinner.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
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
import com.valrono.spinner.model.SpinnerModel;
import com.valrono.spinner.utils.AtlasFileFilter;

import java.util.ArrayList;
import java.util.List;

public class SpinnersScreen extends AbstractScreen {

    private static final String logTag = SpinnersScreen.class.getSimpleName();

    Skin skin;
    Label speedLabel;
    Label coinLabel;
    private ScrollPane spinnerScroll;
    private Table headerTable;
    private Label coinsLabel;
    private Table infoTable;
    private Table scrollTable;
    private Table spacerTable;
    private Table footerTable;
    private Texture backgroundTexture;
    private List<SpinnerModel> spinnerModels;
    private List<Image> spinnerImages;
    /**
     * Number of atlas files found in the spinners folder; the list shows at most this many models.
     */
    private int spinnerCount = 0;
    private int displayCount = 0;
    private Label actionButtonLabel;
    /**
     * Index into spinnerModels of the page in view, read by the action listener when it is
     * clicked.
     */
    private int selectedIndex = 0;
    private int previousIndex = 0;
    private final ActionButtonClickListener actionLabelClickListener = new ActionButtonClickListener();
    private Label unlockLabel;
    private Label priceLabel;
    private Label actionLabel;
    Image previewImage;

    private OrthographicCamera camera = new OrthographicCamera();
    private Viewport viewport = new FitViewport(1080f, 1920f, camera);
    Image speedBar;
    Image coinBar;
    Stage stage;


    public SpinnersScreen(SpinnerGame game) {
        super(game);
        viewport.apply();
        // No batch is passed, so this stage creates and draws with its own SpriteBatch rather than
        // the game's shared one.
        stage = new Stage(viewport);
    }

    @Override
    protected void loadAssets() {
        // The HUD atlas and background are fetched with get without being queued here, so they
        // must already be loaded. finishLoading blocks until the shop and gallery atlases are
        // ready.
        game.assets.load("ui/assets_shop.atlas", TextureAtlas.class);
        game.assets.load("ui/assets_gallery.atlas", TextureAtlas.class);
        game.assets.finishLoading();

        skin = new Skin();
        skin.add("default-font", game.smallFont);
        skin.addRegions(game.assets.get("ui/assets_hud.atlas", TextureAtlas.class));
        skin.addRegions(game.assets.get("ui/assets_shop.atlas", TextureAtlas.class));
        skin.addRegions(game.assets.get("ui/assets_gallery.atlas", TextureAtlas.class));
        backgroundTexture = game.assets.get("img/background.jpg", Texture.class);

        // All spinner atlases are queued and then loaded in one blocking pass before any of them
        // is read.
        List<String> spinnerAtlases = listSpinnerAtlases();
        this.spinnerCount = spinnerAtlases.size();

        for (String atlasName : spinnerAtlases) {
            this.game.assets.load("spinners/" + atlasName, TextureAtlas.class);
        }
        this.game.assets.finishLoading();
        for (String atlasName : spinnerAtlases) {
            // A file named spinner0007.atlas yields the region name spinner0007. Only the first
            // region of each atlas is registered in the skin under that name, through a throwaway
            // TextureAtlas.
            String atlasNameStripped = atlasName.substring(0, atlasName.indexOf(".atlas"));
            Gdx.app.log(SpinnersScreen.logTag, atlasNameStripped);
            this.game.assets.load("spinners/" + atlasName, TextureAtlas.class);
            TextureAtlas spinnerAtlas = this.game.assets.get("spinners/" + atlasName, TextureAtlas.class);
            TextureAtlas skinSpinnerAtlas = new TextureAtlas();
            skinSpinnerAtlas.addRegion(atlasNameStripped, spinnerAtlas.getRegions().first());
            skin.addRegions(skinSpinnerAtlas);
        }

        this.game.assets.finishLoading();

        // One 1x10 pixmap is filled blue and turned into the blue_bar texture, then refilled
        // yellow for yellow_bar. Each Texture copies the pixels when it is created, so the refill
        // and the dispose below leave both textures as made.
        Color blue = new Color(0.3254902f, 0.7647059f, 0.9137255f, 1);
        Pixmap pixMap = new Pixmap(1, 10, Pixmap.Format.RGBA8888);
        pixMap.setColor(blue);
        pixMap.fill();
        skin.add("blue_bar", new Texture(pixMap));
        pixMap.setColor(new Color(0.98039216f, 0.89411765f, 0.10980392f, 1));
        pixMap.fill();
        skin.add("yellow_bar", new Texture(pixMap));

        pixMap.dispose();
    }


    @Override
    public void show() {
        super.show();

        this.spinnerImages = new ArrayList<Image>();

        this.spinnerModels = this.game.gameData.getSpinners();
        this.displayCount = Math.min(spinnerCount, this.spinnerModels.size());

        // Runs on every show, so the skin and the spinner regions are rebuilt each time the screen
        // appears.
        loadAssets();

        Gdx.input.setInputProcessor(stage);

        // Removes all actors from the previous show so the rebuilt tables and labels do not pile
        // up.
        stage.clear();
        // Clearing still lets the old list update the selection; the new list starts at the first
        // spinner, so the selection starts there too.
        this.selectedIndex = 0;

        footerTable = new Table();
        footerTable.setFillParent(true);
        footerTable.align(Align.top);

        spacerTable = new Table();
        spacerTable.setFillParent(true);
        spacerTable.align(Align.top);

        scrollTable = new Table();
        scrollTable.setFillParent(true);
        scrollTable.align(Align.top);
        // Places the spinner pages 220 units below the top, under the header row.
        scrollTable.padTop(220f);

        infoTable = new Table();
        infoTable.setFillParent(true);
        infoTable.align(Align.top);
        infoTable.padTop(20f);
        infoTable.padBottom(200f);

        headerTable = new Table();
        headerTable.setFillParent(true);
        headerTable.align(Align.top);
        headerTable.padBottom(20f);

        headerTable.row();
        headerTable.add(buildNavButtons()).expandX().align(Align.top);
        headerTable.add(buildCoinCounter()).expandX().align(Align.top);
        headerTable.row();

        buildSpinnerList(this.scrollTable);
        buildPreview();

        // Actors are drawn in the order added and hit-tested in reverse. The preview in infoTable
        // therefore lies beneath the scrolling spinners, and the header lies above them.
        stage.addActor(infoTable);
        stage.addActor(scrollTable);
        stage.addActor(headerTable);
        stage.addActor(spacerTable);
        stage.addActor(footerTable);

        buildBars();
        buildSpeedLabels();

        buildBuyButton();
        buildLabels();

        this.game.analytics.logSpinnersScreen();
    }

    private void buildSpinnerList(Table scrollTable) {
        Table spinnerScrollTable = new Table();
        // Stops at the smaller of the model list size and the atlas count, pairing image i with
        // model i.
        for (int i = 0; i < this.spinnerModels.size() && i < this.spinnerCount; i++) {
            SpinnerModel model = this.spinnerModels.get(i);
            // The drawable name is spinner plus myid padded to four digits, so myid 12 gives
            // spinner0012. That name must match a region registered in loadAssets, or getDrawable
            // throws.
            Image image = new Image(skin.getDrawable(String.format("spinner%04d", model.myid)));
            spinnerImages.add(image);
            // Each cell is 900 wide plus 90 of padding on each side, giving 1080-unit pages that
            // match the page width updateSelection divides by.
            spinnerScrollTable.add(image).size(900f, 900f).align(Align.center).padLeft(90f).padRight(90f);
        }

        spinnerScroll = new ScrollPane(spinnerScrollTable);

        scrollTable.row();
        // The pane is one page wide, so a single spinner fills the visible area at a time.
        scrollTable.add(spinnerScroll).size(1080f, 900f).expandX().align(3);
        spinnerScroll.setFlickScroll(true);
        spinnerScroll.setFlingTime(0.5f);
        // Returning false leaves the event unhandled, so scrolling and flinging carry on while the
        // selection is recomputed on every event the pane receives.
        spinnerScroll.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                updateSelection(spinnerScroll.getScrollX());
                return false;
            }
        });

    }

    private void updateSelection(float scrollPosition) {
        // each spinner page is 1080 wide; offset by half a page to pick the nearest
        int newSelectedIndex = (int) ((540 + scrollPosition) / 1080);

        // A scroll offset of 1500 gives (540 + 1500) / 1080 = 1.89, truncated to 1. An index
        // outside the model list leaves the selection and display as they were.
        if (newSelectedIndex < 0 || newSelectedIndex >= this.spinnerModels.size()) {
            return;
        }

        this.previousIndex = this.selectedIndex;
        this.selectedIndex = newSelectedIndex;

        SpinnerModel spinnerModel = this.spinnerModels.get(this.selectedIndex);

        // Bars are 337 units at full value; coinBar shows the coin multiplier and speedBar the top
        // speed, matching how buildBars sizes them.
        coinBar.setWidth(spinnerModel.getCoinMultiplier() * 337);
        speedBar.setWidth(spinnerModel.getNormalizedTopSpeed() * 337);

        // Stats are shown as raw values with one decimal, while the bars use the scaled getters.
        this.speedLabel.setText(formatValue(spinnerModel.speed));
        this.coinLabel.setText(formatValue(spinnerModel.coin_mul));

        actionLabel.setVisible(false);
        priceLabel.setVisible(false);

        if (spinnerModel.isOwned) {
            previewImage.setDrawable(skin.getDrawable("library_base"));
            actionLabel.setVisible(true);
            actionLabel.toFront();
            // The label's one click listener; adding it again on a later selection changes nothing.
            actionLabel.addListener(actionLabelClickListener);
        } else {
            previewImage.setDrawable(skin.getDrawable("library_base_new"));
            priceLabel.setText("" + spinnerModel.price);
            priceLabel.setVisible(true);
        }

        // The unlock level is shown only for spinners the player does not own.
        updateUnlockLabel(spinnerModel.level, !spinnerModel.isOwned);

    }

    /**
     * Reads selectedIndex at click time. An owned spinner is made active and the play screen
     * opened, with the index reset to the first page. Otherwise the spinner is bought only when
     * coins are strictly greater than its price, so 1000 coins do not buy a 1000-coin spinner.
     */
    private class ActionButtonClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            SpinnerModel selectedModel = SpinnersScreen.this.spinnerModels.get(selectedIndex);
            if (selectedModel != null) {
                if (selectedModel.isOwned) {
                    SpinnersScreen.this.game.selectSpinner(selectedModel.myid);
                    SpinnersScreen.this.game.showPlayScreen();
                    selectedIndex = 0;
                    SpinnersScreen.this.game.analytics.logViewItem(selectedModel.myid);
                } else if(SpinnersScreen.this.game.state.coins > selectedModel.price) {
                    SpinnersScreen.this.game.purchaseSpinner(selectedModel);
                    SpinnersScreen.this.game.selectSpinner(selectedModel.myid);
                    SpinnersScreen.this.game.showPlayScreen();
                }

            }
        }
    }

    private class SettingsScreenButtonClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            SpinnersScreen.this.game.showSettingsScreen();
        }

    }

    private void buildPreview() {
        // Base image behind the spinner pages; updateSelection switches it between library_base
        // and library_base_new.
        previewImage = new Image(skin.getDrawable("library_base"));
        infoTable.add(previewImage).size(900f, 1300f).align(Align.center);
    }

    private void buildBuyButton() {
        // An empty-text label serves as a 720 by 160 touch area at (185, 400) with its own
        // listener instance. A tap there runs the use-or-buy action for the current selection.
        actionButtonLabel = new Label("", this.game.smallLabelStyle);
        actionButtonLabel.setSize(720f, 160f);
        actionButtonLabel.setPosition(185f, 400f);

        stage.addActor(actionButtonLabel);

        actionButtonLabel.addListener(new ActionButtonClickListener());

    }

    private void buildLabels() {
        // Starts hidden with placeholder level 0 until a spinner the player does not own is
        // selected.
        unlockLabel = new Label(String.format("Unlock lv. %d", 0), this.game.accentLabelStyle);
        unlockLabel.setSize(700f, 200f);
        unlockLabel.setPosition(185f, 200f);
        unlockLabel.setVisible(false);
        stage.addActor(unlockLabel);

        priceLabel = new Label("1000", game.largeLabelStyle);
        priceLabel.setPosition(375f, 450f);

        stage.addActor(priceLabel);
        priceLabel.setVisible(false);

        // USE is visible from the start, but its click listener is attached only when
        // updateSelection picks an owned spinner.
        actionLabel = new Label("USE", game.largeLabelStyle);
        actionLabel.setPosition(475f, 450f);

        stage.addActor(actionLabel);
        actionLabel.setVisible(true);
    }

    private void updateUnlockLabel(int level, boolean visible) {
        this.unlockLabel.setVisible(visible);
        if (visible) {
            this.unlockLabel.setText(String.format("Unlock lv. %d", level));
        }
    }

    private void buildSpeedLabels() {
        // Starting values come from the first model, matching the first page shown, or are 0 when
        // the list is null or empty.
        SpinnerModel firstSpinner = null;
        if (this.spinnerModels != null && this.spinnerModels.size() > 0) {
            firstSpinner = this.spinnerModels.get(0);
        }
        float coinMul = 0, speed = 0;
        if (firstSpinner != null) {
            coinMul = firstSpinner.coin_mul;
            speed = firstSpinner.speed;
        }

        speedLabel = new Label(formatValue(speed), game.smallLabelStyle);
        coinLabel = new Label(formatValue(coinMul), game.smallLabelStyle);

        // Each label sits just below its bar: speed at y 662 beside the bar at 672, and coins at
        // 590 beside the bar at 600.
        speedLabel.setPosition(335f, 662f);
        coinLabel.setPosition(335f, 590f);

        stage.addActor(speedLabel);
        stage.addActor(coinLabel);
    }

    private Table buildNavButtons() {
        Table navButtons = new Table();
        navButtons.row();

        ImageButton gameButton = new ImageButton(skin.getDrawable("icon_play"));
        gameButton.addListener(new PlayScreenButtonClickListener());
        navButtons.add(gameButton).expandX().align(Align.left).size(180f, 180f);

        ImageButton configButton = new ImageButton(skin.getDrawable("icon_gear"));
        configButton.addListener(new SettingsScreenButtonClickListener());
        navButtons.add(configButton).expandX().align(Align.right).size(180f, 180f);

        return navButtons;
    }


    private Table buildCoinCounter() {
        Table root = new Table();
        Table backgroundTable = new Table();
        Table contentTable = new Table();

        // The Stack lays contentTable over a 550 by 150 counter background. coinsLabel starts at 1
        // and is refreshed every frame by updateHud.
        backgroundTable.add(new Image(skin.getDrawable("icon_counter_long"))).size(550f, 150f).align(Align.center);
        Table embeddedCounterTable = new Table();
        coinsLabel = new Label("1", game.largeLabelStyle);
        Image coinImage = new Image(skin.getDrawable("icon_gold"));

        embeddedCounterTable.add(coinsLabel).align(Align.center);

        contentTable.add(embeddedCounterTable).width(310f).align(Align.right).padLeft(140f);
        contentTable.add(coinImage).size(180f, 180f).align(Align.right).padRight(20f);

        Stack stack = new Stack();
        stack.add(backgroundTable);
        stack.add(contentTable);
        root.add(stack).fillX().expandX().align(Align.center).colspan(2);

        return root;
    }

    private void buildBars() {

        SpinnerModel firstSpinner = null;
        if (this.spinnerModels != null && this.spinnerModels.size() > 0) {
            firstSpinner = this.spinnerModels.get(0);
        }
        float coinMultiplier = 0, normalizedTopSpeed = 0;
        if (firstSpinner != null) {
            coinMultiplier = firstSpinner.getCoinMultiplier();
            normalizedTopSpeed = firstSpinner.getNormalizedTopSpeed();
        }

        speedBar = new Image(skin.getDrawable("blue_bar"));
        coinBar = new Image(skin.getDrawable("blue_bar"));

        coinBar.setPosition(525f, 600f);
        // Width is 337 units times the value, so a coin multiplier of 0.5 gives 168.5. The 1x10
        // texture is stretched to 18 units high.
        coinBar.setSize(337 * coinMultiplier, 18f);

        speedBar.setPosition(525f, 672f);
        speedBar.setSize(337 * normalizedTopSpeed, 18f);

        stage.addActor(coinBar);
        stage.addActor(speedBar);
    }

    private String formatValue(float value) {
        // Formats with one decimal in the default locale, so 3.14 becomes "3.1", or "3,1" where
        // the locale uses a decimal comma.
        return String.format("%.1f", value);
    }

    /**
     * Acts the stage and copies the coin count into the counter every frame, so coin changes made
     * elsewhere appear on the next frame.
     */
    private void updateHud(float delta) {
        this.stage.act(delta);
        if (this.coinsLabel != null) {
            this.coinsLabel.setText("" + this.game.state.coins);
        }
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        updateHud(delta);

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        this.game.batch.begin();

        this.game.batch.draw(backgroundTexture, 0f, 0f, 1080f, 1920f);

        this.game.batch.end();

        // The stage draws with its own batch after the shared batch has ended, so the background
        // stays behind every widget.
        this.stage.draw();
    }

    private class PlayScreenButtonClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            SpinnersScreen.this.game.showPlayScreen();
        }
    }


    private List<String> listSpinnerAtlases() {
        List<String> spinnerFiles = new ArrayList<String>();
        // Lists the internal spinners directory through AtlasFileFilter and keeps bare file names,
        // which loadAssets prefixes with "spinners/".
        FileHandle[] files = Gdx.files.internal("spinners").list(new AtlasFileFilter());
        for (FileHandle file : files) {
            spinnerFiles.add(file.name());
        }
        return spinnerFiles;
    }
}
