package com.valrono.spinner.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.valrono.spinner.SpinnerGame;
import com.valrono.spinner.model.SpinnerModel;
import com.valrono.spinner.utils.AtlasFileFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery screen: a horizontally scrolling list of spinners with stat bars, price or USE action,
 * unlock level and coin counter.
 */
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
    private int spinnerCount = 0;
    private int displayCount = 0;
    private Label actionButtonLabel;
    private int selectedIndex = 0;
    private int previousIndex = 0;
    private final ActionButtonClickListener actionLabelClickListener = new ActionButtonClickListener();
    private Label unlockLabel;
    private Label priceLabel;
    private Label actionLabel;
    Image previewImage;

    private OrthographicCamera camera = new OrthographicCamera();
    private Viewport viewport = new FitViewport(1080f, 1920f, camera);
    Image coinBar;
    Image speedBar;
    Stage stage;


    public SpinnersScreen(SpinnerGame game) {
        super(game);
        viewport.a();
        // This stage gets no batch passed in, unlike the settings screen, which shares the game's.
        stage = new Stage(viewport);
    }

    @Override
    protected void loadAssets() {
        // Shop and gallery atlases are queued and loading is finished before the skin reads them.
        game.assets.b("ui/assets_shop.atlas", TextureAtlas.class);
        game.assets.b("ui/assets_gallery.atlas", TextureAtlas.class);
        game.assets.b();

        skin = new Skin();
        skin.a("default-font", game.smallFont);
        skin.a(game.assets.a("ui/assets_hud.atlas", TextureAtlas.class));
        skin.a(game.assets.a("ui/assets_shop.atlas", TextureAtlas.class));
        skin.a(game.assets.a("ui/assets_gallery.atlas", TextureAtlas.class));
        backgroundTexture = game.assets.a("img/background.jpg", Texture.class);

        // The number of spinner atlases found on disk caps how many spinner models can be shown.
        List<String> spinnerAtlases = listSpinnerAtlases();
        this.spinnerCount = spinnerAtlases.size();

        for (String atlasName : spinnerAtlases) {
            this.game.assets.b("spinners/" + atlasName, TextureAtlas.class);
        }
        // Every spinner atlas is loaded up front so the loop below can read each one.
        this.game.assets.b();
        for (String atlasName : spinnerAtlases) {
            // The atlas name without ".atlas" becomes the skin region name, so "spinner0003.atlas"
            // gives "spinner0003", matching the format used in buildSpinnerList.
            String atlasNameStripped = atlasName.substring(0, atlasName.indexOf(".atlas"));
            Gdx.a.a(SpinnersScreen.logTag, atlasNameStripped);
            this.game.assets.b("spinners/" + atlasName, TextureAtlas.class);
            TextureAtlas spinnerAtlas = this.game.assets.a("spinners/" + atlasName, TextureAtlas.class);
            TextureAtlas skinSpinnerAtlas = new TextureAtlas();
            // Only the first region of each spinner atlas goes into the skin.
            skinSpinnerAtlas.a(atlasNameStripped, (TextureRegion) spinnerAtlas.a().c());
            skin.a(skinSpinnerAtlas);
        }

        this.game.assets.b();

        Color blue = new Color(0.3254902f, 0.7647059f, 0.9137255f, 1);
        // A 1x10 solid pixmap is stretched later into the stat bars; it is refilled yellow for the
        // second texture and then disposed once both textures exist.
        Pixmap pixMap = new Pixmap(1, 10, Pixmap.Format.RGBA8888);
        pixMap.a(blue);
        pixMap.a();
        skin.a("blue_bar", new Texture(pixMap));
        pixMap.a(new Color(0.98039216f, 0.89411765f, 0.10980392f, 1));
        pixMap.a();
        skin.a("yellow_bar", new Texture(pixMap));

        pixMap.c();
    }


    @Override
    public void a() {
        super.a();

        this.spinnerModels = new ArrayList<SpinnerModel>();
        this.spinnerImages = new ArrayList<Image>();

        // The game data list replaces the empty list made just above.
        this.spinnerModels = this.game.gameData.getSpinners();
        this.displayCount = Math.min(spinnerCount, this.spinnerModels.size());

        // Assets load on every show, so the skin and bar textures are rebuilt each time.
        loadAssets();

        Gdx.d.a(stage);

        // The stage is cleared before the tables are rebuilt so widgets are not added twice.
        stage.d();
        // Clearing still lets the old list update the selection; the new list starts at the first
        // spinner, so the selection starts there too.
        this.selectedIndex = 0;

        footerTable = new Table();
        footerTable.e(true);
        footerTable.a(2);

        spacerTable = new Table();
        spacerTable.e(true);
        spacerTable.a(2);

        scrollTable = new Table();
        scrollTable.e(true);
        scrollTable.a(2);
        scrollTable.e(220f);

        infoTable = new Table();
        infoTable.e(true);
        infoTable.a(2);
        infoTable.e(20f);
        infoTable.f(200f);

        headerTable = new Table();
        headerTable.e(true);
        headerTable.a(2);
        headerTable.f(20f);

        headerTable.L();
        headerTable.d(buildNavButtons()).f().a(2);
        headerTable.d(buildCoinCounter()).f().a(2);
        headerTable.L();

        buildSpinnerList(this.scrollTable);
        buildPreview();

        // Actors are added in draw order: preview behind the list, header, spacer and footer on
        // top.
        stage.b(infoTable);
        stage.b(scrollTable);
        stage.b(headerTable);
        stage.b(spacerTable);
        stage.b(footerTable);

        // Bars, labels and buttons are added after the tables so they draw above them.
        buildBars();
        buildSpeedLabels();

        buildBuyButton();
        buildLabels();

        this.game.analytics.logSpinnersScreen();
    }

    private void buildSpinnerList(Table scrollTable) {
        Table spinnerScrollTable = new Table();
        // Only models that also have an atlas get an image, so no lookup runs for a missing
        // region.
        for (int i = 0; i < this.spinnerModels.size() && i < this.spinnerCount; i++) {
            SpinnerModel model = this.spinnerModels.get(i);
            Image image = new Image(skin.e(String.format("spinner%04d", model.myid)));
            spinnerImages.add(image);
            // A 900-wide image with 90 padding on each side fills one 1080-wide page;
            // updateSelection relies on this.
            spinnerScrollTable.d(image).a(900f, 900f).a(1).d(90f).f(90f);
        }

        spinnerScroll = new ScrollPane(spinnerScrollTable);

        scrollTable.L();
        scrollTable.d(spinnerScroll).a(1080f, 900f).f().a(3);
        spinnerScroll.d(true);
        // Scroll events update the selection on every event, and returning false lets the pane go
        // on handling them.
        spinnerScroll.m(0.5f);
        spinnerScroll.a(new EventListener() {
            @Override
            public boolean handle(Event event) {
                updateSelection(spinnerScroll.Q());
                return false;
            }
        });

    }

    private void updateSelection(float scrollPosition) {
        // each spinner page is 1080 wide; offset by half a page to pick the nearest
        int newSelectedIndex = (int) ((540 + scrollPosition) / 1080);

        // Positions beyond the list leave the current selection as it is.
        if (newSelectedIndex < 0 || newSelectedIndex >= this.spinnerModels.size()) {
            return;
        }

        this.previousIndex = this.selectedIndex;
        this.selectedIndex = newSelectedIndex;

        SpinnerModel spinnerModel = this.spinnerModels.get(this.selectedIndex);

        // Bars are 337 units at full value; speedBar shows the coin multiplier and coinBar the top
        // speed, matching how buildBars sizes them.
        speedBar.b(spinnerModel.getCoinMultiplier() * 337);
        coinBar.b(spinnerModel.getNormalizedTopSpeed() * 337);

        this.speedLabel.a(formatValue(spinnerModel.speed));
        this.coinLabel.a(formatValue(spinnerModel.coin_mul));

        actionLabel.a(false);
        priceLabel.a(false);

        if (spinnerModel.isOwned) {
            previewImage.a(skin.e("library_base"));
            actionLabel.a(true);
            actionLabel.c();
            // The label's one click listener; adding it again on a later selection changes nothing.
            actionLabel.a(actionLabelClickListener);
        } else {
            previewImage.a(skin.e("library_base_new"));
            priceLabel.a("" + spinnerModel.price);
            priceLabel.a(true);
        }

        updateUnlockLabel(spinnerModel.level, !spinnerModel.isOwned);

    }

    private class ActionButtonClickListener extends ClickListener {

        @Override
        public void b(InputEvent event, float x, float y) {
            super.b(event, x, y);
            // Reads selectedIndex when clicked, so it acts on the spinner selected at that moment.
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
        public void b(InputEvent event, float x, float y) {
            super.b(event, x, y);
            SpinnersScreen.this.game.showSettingsScreen();
        }

    }

    /**
     * The preview base image switches between owned and new looks in updateSelection.
     */
    private void buildPreview() {
        previewImage = new Image(skin.e("library_base"));
        infoTable.d(previewImage).a(900f, 1300f).a(1);
    }

    private void buildBuyButton() {
        actionButtonLabel = new Label("", this.game.smallLabelStyle);
        actionButtonLabel.c(720f, 160f);
        // This empty label works as an invisible 720x160 click area for the buy/use action.
        actionButtonLabel.a(185f, 400f);

        stage.b(actionButtonLabel);

        actionButtonLabel.a(new ActionButtonClickListener());

    }

    private void buildLabels() {
        unlockLabel = new Label(String.format("Unlock lv. %d", 0), this.game.accentLabelStyle);
        unlockLabel.c(700f, 200f);
        unlockLabel.a(185f, 200f);
        unlockLabel.a(false);
        stage.b(unlockLabel);

        priceLabel = new Label("1000", game.largeLabelStyle);
        priceLabel.a(375f, 450f);

        stage.b(priceLabel);
        priceLabel.a(false);

        actionLabel = new Label("USE", game.largeLabelStyle);
        actionLabel.a(475f, 450f);

        stage.b(actionLabel);
        actionLabel.a(true);
    }

    private void updateUnlockLabel(int level, boolean visible) {
        this.unlockLabel.a(visible);
        if (visible) {
            this.unlockLabel.a(String.format("Unlock lv. %d", level));
        }
    }

    /**
     * Labels start from the first spinner's speed and coin values, or 0.0 when the list is empty.
     */
    private void buildSpeedLabels() {
        SpinnerModel firstSpinner = null;
        if (this.spinnerModels != null && this.spinnerModels.size() > 0) {
            firstSpinner = this.spinnerModels.get(0);
        }
        float coinMultiplier = 0, normalizedTopSpeed = 0;
        if (firstSpinner != null) {
            coinMultiplier = firstSpinner.coin_mul;
            normalizedTopSpeed = firstSpinner.speed;
        }

        speedLabel = new Label(formatValue(normalizedTopSpeed), game.smallLabelStyle);
        coinLabel = new Label(formatValue(coinMultiplier), game.smallLabelStyle);

        speedLabel.a(335f, 662f);
        coinLabel.a(335f, 590f);

        stage.b(speedLabel);
        stage.b(coinLabel);
    }

    private Table buildNavButtons() {
        Table navButtons = new Table();
        navButtons.L();

        ImageButton gameButton = new ImageButton(skin.e("icon_play"));
        gameButton.a(new PlayScreenButtonClickListener());
        navButtons.d(gameButton).f().a(8).a(180f, 180f);

        ImageButton configButton = new ImageButton(skin.e("icon_gear"));
        configButton.a(new SettingsScreenButtonClickListener());
        navButtons.d(configButton).f().a(16).a(180f, 180f);

        return navButtons;
    }


    private Table buildCoinCounter() {
        Table root = new Table();
        Table backgroundTable = new Table();
        Table contentTable = new Table();

        backgroundTable.d(new Image(skin.e("icon_counter_long"))).a(550f, 150f).a(1);
        Table embeddedCounterTable = new Table();
        coinsLabel = new Label("1", game.largeLabelStyle);
        Image coinImage = new Image(skin.e("icon_gold"));

        embeddedCounterTable.d(coinsLabel).a(1);

        contentTable.d(embeddedCounterTable).a(310f).a(16).d(140f);
        contentTable.d(coinImage).a(180f, 180f).a(16).f(20f);

        Stack stack = new Stack();
        stack.d(backgroundTable);
        stack.d(contentTable);
        root.d(stack).c().f().a(1).b(2);

        return root;
    }

    /**
     * Bars start at the first spinner's values, or zero width when the list is empty.
     */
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

        coinBar = new Image(skin.e("blue_bar"));
        speedBar = new Image(skin.e("blue_bar"));

        speedBar.a(525f, 600f);
        speedBar.c(337 * coinMultiplier, 18f);

        coinBar.a(525f, 672f);
        coinBar.c(337 * normalizedTopSpeed, 18f);

        stage.b(speedBar);
        stage.b(coinBar);
    }

    private String formatValue(float value) {
        // One decimal place, so 2.25 shows as "2.2" or "2.3" depending on rounding.
        return String.format("%.1f", value);
    }

    private void updateHud(float delta) {
        this.stage.a(delta);
        // The coin label may be null before the first show, so it is checked before use.
        if (this.coinsLabel != null) {
            this.coinsLabel.a("" + this.game.state.coins);
        }
    }

    @Override
    public void resize(int width, int height) {
        viewport.a(width, height);
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        updateHud(delta);

        Gdx.g.glClearColor(0, 0, 0, 1);
        // color buffer bit
        Gdx.g.glClear(16384);

        // The batch is not given a camera matrix here, unlike the other screens.
        this.game.batch.a();

        this.game.batch.a(backgroundTexture, 0f, 0f, 1080f, 1920f);

        this.game.batch.b();

        this.stage.a();
    }

    private class PlayScreenButtonClickListener extends ClickListener {

        @Override
        public void b(InputEvent event, float x, float y) {
            super.b(event, x, y);
            SpinnersScreen.this.game.showPlayScreen();
        }
    }


    private List<String> listSpinnerAtlases() {
        List<String> spinnerFiles = new ArrayList<String>();
        // Lists the internal "spinners" folder with AtlasFileFilter; the order of the result
        // decides the order in which atlases are loaded.
        FileHandle[] files = Gdx.e.b("spinners").a(new AtlasFileFilter());
        for (FileHandle file : files) {
            spinnerFiles.add(file.i());
        }
        return spinnerFiles;
    }
}
