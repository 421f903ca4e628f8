package de.brivalix.client;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class BrivaLixClient implements ClientModInitializer {
	private static final Map<String, List<String>> LEADERBOARD_ROWS = new HashMap<>();
	private static final Map<String, Integer> LEADERBOARD_PAGES = new HashMap<>();
	private static final Map<String, Integer> LEADERBOARD_PAGE_COUNTS = new HashMap<>();
	private static final List<HomeData> HOMES = new ArrayList<>();
	private static final Map<String, Integer> HOME_ICON_OVERRIDES = new ConcurrentHashMap<>();

	private static boolean clanCanManage;
	private static boolean serverSupportsBridge;

	private record ShopOffer(String category, String id, int amount, int cost) {
	}
	private record HomeData(String name, String world, int x, int y, int z, int icon, String color, String visibility, String description) {
		HomeData withVisual(int newIcon, String newColor, String newVisibility, String newDescription) {
			return new HomeData(name, world, x, y, z, newIcon, newColor, newVisibility, newDescription);
		}
	}

	private record LeaderboardRow(int rank, String name, String value) {
	}

	private static final class LeaderboardScreen extends Screen {
		private static final int LEADERBOARD_TEXTURE_WIDTH = 971;
		private static final int LEADERBOARD_TEXTURE_HEIGHT = 1619;
		private final String id;
		private int panelLeft;
		private int panelTop;
		private int panelWidth;
		private int panelHeight;
		private int arrowY;
		private int leftArrowX;
		private int rightArrowX;

		LeaderboardScreen(String id) {
			super(Component.literal("BrivaLix Bestenliste"));
			this.id = id;
		}

		@Override protected void init() { BrivaLixClient.lockCustomScreenGuiScale(Minecraft.getInstance()); super.init(); }

		private Identifier texture() {
			return switch (id) {
				case "DUEL" -> Identifier.fromNamespaceAndPath("brivalix", "textures/gui/leaderboard_duel.png");
				case "MONEY" -> Identifier.fromNamespaceAndPath("brivalix", "textures/gui/leaderboard_money.png");
				default -> Identifier.fromNamespaceAndPath("brivalix", "textures/gui/leaderboard_kills.png");
			};
		}

		private void layout() {
			float aspect = LEADERBOARD_TEXTURE_WIDTH / (float) LEADERBOARD_TEXTURE_HEIGHT;
			panelWidth = Math.max(1, Math.min(760, Math.min(width - 24, (int) ((height - 12) * aspect))));
			panelHeight = Math.max(1, Math.round(panelWidth / aspect));
			panelLeft = (width - panelWidth) / 2;
			panelTop = Math.max(6, (height - panelHeight) / 2);
			arrowY = panelTop + panelHeight * 87 / 100;
			leftArrowX = panelLeft + panelWidth * 32 / 100;
			rightArrowX = panelLeft + panelWidth * 68 / 100;
		}

		@Override public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
			layout();
			g.fill(0, 0, width, height, 0x99080518);
			Identifier panelTexture = texture();
			g.blit(RenderPipelines.GUI_TEXTURED, panelTexture, panelLeft, panelTop, 0.0F, 0.0F, panelWidth, panelHeight,
					LEADERBOARD_TEXTURE_WIDTH, LEADERBOARD_TEXTURE_HEIGHT,
					LEADERBOARD_TEXTURE_WIDTH, LEADERBOARD_TEXTURE_HEIGHT);
			List<String> rows = LEADERBOARD_ROWS.getOrDefault(id, List.of());
			for (int i = 0; i < 10; i++) {
				int centerY = panelTop + Math.round(panelHeight * (0.331f + i * 0.0533f));
				int textY = centerY - font.lineHeight / 2;
				int rankCenterX = panelLeft + panelWidth * 22 / 100;
				int badgeLeft = rankCenterX - 19;
				int badgeTop = centerY - 10;
				int rankColor = i == 0 ? 0xFFFFD45C : i == 1 ? 0xFF57E8FF : i == 2 ? 0xFFFF74D8 : 0xFFC69AFF;
				if (i < rows.size()) {
					LeaderboardRow row = parseLeaderboardRow(rows.get(i));
					rankColor = row.rank() == 1 ? 0xFFFFD45C : row.rank() == 2 ? 0xFF57E8FF : row.rank() == 3 ? 0xFFFF74D8 : 0xFFC69AFF;
					g.fill(badgeLeft - 1, badgeTop - 1, badgeLeft + 39, badgeTop + 21, rankColor);
					g.fill(badgeLeft, badgeTop, badgeLeft + 38, badgeTop + 20, 0xFF0B092C);
					drawCenteredScaled(g, font, "#" + row.rank(), rankCenterX, centerY, rankColor, 1.55f);
					int avatarX = panelLeft + panelWidth * 30 / 100;
					int avatarSize = 24;
					if (!row.name().equals("—")) drawLeaderboardAvatar(g, row.name(), avatarX, centerY - avatarSize / 2, avatarSize);
					int nameX = panelLeft + panelWidth * 35 / 100;
					int valueRight = panelLeft + panelWidth * 83 / 100;
					int valueMaxWidth = Math.max(20, panelWidth * 22 / 100);
					String value = font.plainSubstrByWidth(row.value(), valueMaxWidth);
					float labelScale = 1.65f;
					int valueWidth = Math.round(font.width(value) * labelScale);
					int nameWidth = Math.max(20, Math.round((valueRight - nameX - valueWidth - 12) / labelScale));
					String name = font.plainSubstrByWidth(row.name(), nameWidth);
					int scaledTextY = centerY - Math.round(font.lineHeight * labelScale / 2f);
					drawScaledText(g, font, name, nameX, scaledTextY, 0xFFF4EDFF, labelScale);
					drawScaledText(g, font, value, valueRight - valueWidth, scaledTextY, rankColor, labelScale);
				}
			}
			int page = LEADERBOARD_PAGES.getOrDefault(id, 0) + 1;
			int pages = Math.max(1, LEADERBOARD_PAGE_COUNTS.getOrDefault(id, 1));
			String pageLabel = "Seite " + page + "/" + pages;
			int pageCenterY = panelTop + panelHeight * 87 / 100;
			int pageWidth = font.width(pageLabel) + 12;
			g.fill(width / 2 - pageWidth / 2, pageCenterY - 7, width / 2 + pageWidth / 2, pageCenterY + 8, 0xFF100A32);
			g.fill(width / 2 - pageWidth / 2, pageCenterY - 7, width / 2 + pageWidth / 2, pageCenterY - 6, 0xFF8A35D1);
			g.fill(width / 2 - pageWidth / 2, pageCenterY + 7, width / 2 + pageWidth / 2, pageCenterY + 8, 0xFF286CBF);
			g.centeredText(font, Component.literal(pageLabel), width / 2, pageCenterY - font.lineHeight / 2, 0xFFFF78E8);
		}

		@Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
			double mouseX = event.x();
			double mouseY = event.y();
			if (event.buttonInfo().button() == 0) {
				layout();
				int arrowRadiusX = Math.max(14, panelWidth * 7 / 100);
				int arrowRadiusY = Math.max(12, panelHeight * 2 / 100);
				String direction = null;
				if (Math.abs(mouseX - leftArrowX) <= arrowRadiusX && Math.abs(mouseY - arrowY) <= arrowRadiusY) direction = "PREVIOUS";
				else if (Math.abs(mouseX - rightArrowX) <= arrowRadiusX && Math.abs(mouseY - arrowY) <= arrowRadiusY) direction = "NEXT";
				if (direction != null) { send("LB_PAGE:" + id + ":" + direction); return true; }
			}
			return super.mouseClicked(event, doubleClick);
		}

		@Override public boolean isPauseScreen() {
			return false;
		}
	}


	private static final class GlowScreen extends Screen {
		private final String page;

		public void refreshWidgets() {
			rebuildWidgets();
		}
		private int category = 0;
		private int homePage = 0;
		private String selectedRtpDimension = "overworld";
		private String selectedHome = null;
		private ShopOffer selectedOffer;
		private int offerPage = 0;
		private EditBox homeNameInput;
		private EditBox homeDescriptionInput;
		private EditBox clanPromptInput;
		private String clanPromptPrefix;
		private String editHomeName = "";
		private int editHomeIcon = 0;
		private String editHomeColor = "GREEN";
		private String editHomeVisibility = "PUBLIC";
		private String editHomeDescription = "";
		private String clanTab = "ÜBERSICHT";
		private String clanSelectedMember = "";
		private boolean clanEditingSecondary;
		private EditBox clanMessageInput;
		private EditBox clanAnnouncementInput;
		private EditBox claimPlayerInput;
		private EditBox claimAreaInput;
		private EditBox claimTpNameInput;
		private static final String[] CLAIM_FLAG_KEYS = {"PLAYER_ENTRY", "PVP", "REDSTONE", "PUBLIC_INTERACT", "PUBLIC_CONTAINERS", "MOB_SPAWNING", "FIRE_SPREAD", "TNT", "EXPLOSIONS", "ENDER_PEARLS"};
		private static final String[] CLAIM_FLAG_TITLES = {"Spielerzutritt", "PvP", "Redstone", "Öffentliche Interaktion", "Öffentliche Container", "Mob-Spawning", "Feuerausbreitung", "TNT", "Explosionen", "Enderperlen"};
		private static final String[] CLAIM_FLAG_HELP = {"Besucher sperren", "Spieler können kämpfen", "Mechanismen schalten", "Türen, Hebel, Knöpfe", "Kisten für Besucher", "Feindliche Mobs", "Feuer darf sich ausbreiten", "TNT darf explodieren", "Creeper & Explosionen", "Teleport per Perle"};
		private static final String[] HOME_COLORS = {"GREEN", "GOLD", "CYAN", "PURPLE", "RED"};

		GlowScreen(String page) {
			super(Component.literal("BRIVALIX " + page));
			this.page = page;
		}

		private void command(String cmd) {
			if (serverSupportsBridge && page.equals("CLAN")) {
				String[] parts = cmd.trim().split("\\s+");
				if (parts.length >= 3 && parts[0].equalsIgnoreCase("clan") && (parts[1].equalsIgnoreCase("accept") || parts[1].equalsIgnoreCase("decline"))) {
					send("CLAN_ACTION:" + parts[1].toUpperCase(Locale.ROOT) + ":" + encodeClanValue(parts[2]));
					send("CLAN");
					rebuildWidgets();
					return;
				}
				if (parts.length == 4 && parts[0].equalsIgnoreCase("clan") && parts[1].equalsIgnoreCase("rank")) {
					send("CLAN_ACTION:RANK_NAME:" + encodeClanValue(parts[2]) + ":" + parts[3].toUpperCase(Locale.ROOT));
					send("CLAN");
					rebuildWidgets();
					return;
				}
				if (parts.length >= 2 && parts[0].equalsIgnoreCase("clanhome")) {
					if (parts.length == 2) { send("CLAN_ACTION:HOME_TELEPORT:" + encodeClanValue(parts[1])); send("CLAN"); }
					else if (parts[1].equalsIgnoreCase("del") && parts.length == 3) { send("CLAN_ACTION:TEXT:HOME_DELETE:" + encodeClanValue(parts[2])); send("CLAN"); }
					else if (parts[1].equalsIgnoreCase("set")) { clanPromptPrefix = "/clanhome set "; }
					else { send("CLAN"); }
					rebuildWidgets();
					return;
				}
				if (parts.length == 2 && parts[0].equalsIgnoreCase("clan")) {
					send("CLAN");
					return;
				}
				if (parts.length == 2 && parts[0].equalsIgnoreCase("duel") && parts[1].equalsIgnoreCase("clanteams")) { send("CLAN_ACTION:DUEL_TEAMS_OPEN"); return; }
				if (parts.length == 4 && parts[0].equalsIgnoreCase("duel") && parts[1].equalsIgnoreCase("clanteams") && parts[2].equalsIgnoreCase("queue") && Set.of("1","2").contains(parts[3])) { send("CLAN_ACTION:DUEL_TEAMS_QUEUE:" + parts[3]); return; }
				if (parts.length == 3 && parts[0].equalsIgnoreCase("duel") && parts[1].equalsIgnoreCase("clanqueue")) { send("CLAN_ACTION:DUEL_QUEUE:" + parts[2]); return; }
				if (parts.length == 2 && parts[0].equalsIgnoreCase("duel") && parts[1].equalsIgnoreCase("clanleave")) { send("CLAN_ACTION:DUEL_LEAVE"); return; }
				return;
			}
			net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
			client.gui.setScreen(null);
			if (client.player != null && client.player.connection != null) client.player.connection.sendCommand(cmd);
		}

		private String encodeClanValue(String value) {
			return Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8));
		}

		private void chatCommand(String prefix) {
			if (serverSupportsBridge && page.equals("CLAN")) {
				if (prefix.equals("/clan leave")) {
					send("CLAN_ACTION:LEAVE");
					requestClanSnapshot();
					return;
				}
				if (prefix.equals("/clan disband")) {
					send("CLAN_ACTION:DISBAND");
					requestClanSnapshot();
					return;
				}
				if (prefix.startsWith("/clan kick ")) {
					send("CLAN_ACTION:KICK_NAME:" + encodeClanValue(prefix.substring("/clan kick ".length()).trim()));
					send("CLAN");
					rebuildWidgets();
					return;
				}
				if (prefix.startsWith("/clanhome del ") && !prefix.substring("/clanhome del ".length()).isBlank()) {
					send("CLAN_ACTION:TEXT:HOME_DELETE:" + encodeClanValue(prefix.substring("/clanhome del ".length()).trim()));
					send("CLAN");
					rebuildWidgets();
					return;
				}
				clanPromptPrefix = prefix;
				rebuildWidgets();
				return;
			}
			Minecraft.getInstance().gui.setScreen(new ChatScreen(prefix, false));
		}

		private void submitClanPrompt() {
			if (clanPromptInput == null || clanPromptPrefix == null) return;
			String value = clanPromptInput.getValue().trim();
			if (value.isBlank() || value.length() > 160 || value.chars().anyMatch(Character::isISOControl)) return;
			String action;
			if (clanPromptPrefix.startsWith("/clan create ")) action = "CREATE";
			else if (clanPromptPrefix.startsWith("/clan invite ")) action = "INVITE";
			else if (clanPromptPrefix.startsWith("/clan kick ")) action = "KICK_NAME";
			else if (clanPromptPrefix.startsWith("/clan bank ")) action = "BANK";
			else if (clanPromptPrefix.startsWith("/clanhome set ")) action = "HOME_SET";
			else if (clanPromptPrefix.startsWith("/clanhome del ")) action = "HOME_DELETE";
			else return;
			String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8));
			send("CLAN_ACTION:TEXT:" + action + ":" + encoded);
			clanPromptPrefix = null;
			clanPromptInput = null;
			send("CLAN");
			rebuildWidgets();
		}

		private void sendClanChatMessage(String value) {
			net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
			if (value.isBlank() || value.length() > 160 || client.player == null) return;
			if (serverSupportsBridge) {
				while (value.getBytes(StandardCharsets.UTF_8).length > 360) value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
				String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8));
				send("CLAN_CHAT_SEND:" + encoded);
				if (clanMessageInput != null) clanMessageInput.setValue("");
			} else {
				client.player.connection.sendCommand("clan msg " + value);
				if (clanMessageInput != null) clanMessageInput.setValue("");
			}
		}

		private void sendClanAnnouncement(String value) {
			net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
			if (value.isBlank() || value.length() > 160 || client.player == null || !clanCanManage) return;
			if (serverSupportsBridge) {
				while (value.getBytes(StandardCharsets.UTF_8).length > 320) value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
				String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8));
				send("CLAN_ANNOUNCE_SEND:" + encoded);
				if (clanAnnouncementInput != null) clanAnnouncementInput.setValue("");
			}
		}

		private void editHome(String name) {
			GlowScreen edit = new GlowScreen("HOME_EDIT");
			edit.selectedHome = name;
			edit.editHomeName = name == null ? "" : name;
			HomeData home = findHome(name);
			edit.editHomeIcon = home == null ? 0 : home.icon();
			edit.editHomeColor = home == null ? "GREEN" : home.color();
			edit.editHomeVisibility = home == null ? "PUBLIC" : home.visibility();
			edit.editHomeDescription = home == null ? "" : home.description();
			Minecraft.getInstance().gui.setScreen(edit);
		}

		private void confirmDelete(String name) {
			GlowScreen confirm = new GlowScreen("HOME_DELETE");
			confirm.selectedHome = name;
			Minecraft.getInstance().gui.setScreen(confirm);
		}

		private void teleportSelectedHome() {
			if (selectedHome == null) return;
			if (serverSupportsBridge) {
				send("HOME_ACTION:TELEPORT:" + selectedHome);
				Minecraft.getInstance().gui.setScreen(null);
			} else {
				command("home " + selectedHome);
			}
		}

		private static HomeData findHome(String name) {
			if (name == null) return null;
			return HOMES.stream().filter(home -> home.name().equalsIgnoreCase(name)).findFirst().orElse(null);
		}

		private void cycleEditIcon(int delta) {
			preserveHomeEditInputs();
			editHomeIcon = Math.floorMod(editHomeIcon + delta, HOME_ICONS.length);
			rebuildWidgets();
		}

		private void chooseHomeIcon(int icon) {
			preserveHomeEditInputs();
			editHomeIcon = Math.floorMod(icon, HOME_ICONS.length);
			rebuildWidgets();
		}

		private void preserveHomeEditInputs() {
			if (homeNameInput != null) editHomeName = homeNameInput.getValue();
			if (homeDescriptionInput != null) editHomeDescription = homeDescriptionInput.getValue();
		}

		private void updateLocalHomeVisual(String name) {
			if (name == null) return;
			HOME_ICON_OVERRIDES.put(name.toLowerCase(Locale.ROOT), editHomeIcon);
			for (int i = 0; i < HOMES.size(); i++) {
				HomeData home = HOMES.get(i);
				if (home.name().equalsIgnoreCase(name)) {
					HOMES.set(i, home.withVisual(editHomeIcon, editHomeColor, editHomeVisibility, editHomeDescription));
					break;
				}
			}
			saveHomeIconOverrides();
		}

		private record SkinButton(String label, int x, int y, int w, int h) {
		}

		private final java.util.List<SkinButton> skinButtons = new java.util.ArrayList<>();

		private static final String[] CATEGORIES = {
				"Chat", "Hinweise", "Privatsphäre", "Geld & Handel", "Anzeige & Welt",
				"Leistung", "Sprache", "Clan", "Benachrichtigungen", "Schnellzugriff"
		};
	}

}
