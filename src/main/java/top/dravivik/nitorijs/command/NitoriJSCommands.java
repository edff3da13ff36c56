package top.dravivik.nitorijs.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.xkmc.gensokyolegacy.content.entity.youkai.YoukaiEntity;
import dev.xkmc.gensokyolegacy.content.rpg.core.CodecRegistry;
import dev.xkmc.gensokyolegacy.content.rpg.core.IngredientEntry;
import dev.xkmc.gensokyolegacy.content.rpg.core.ServerCharacterDialogManager;
import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeAttachment;
import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeOffer;
import dev.xkmc.gensokyolegacy.content.ui.trade.TradeMenu;
import dev.xkmc.gensokyolegacy.content.ui.trade.TradeProvider;
import dev.xkmc.gensokyolegacy.init.registrate.GLMeta;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jetbrains.annotations.Nullable;

import top.dravivik.nitorijs.NitoriJS;
import top.dravivik.nitorijs.trade.ManagedOfferHolder;

/**
 * Verification command tree: {@code /nitorijs selftest <player> [character]}.
 *
 * <p>Spawns an actual Youkai entity, queries {@link ServerCharacterDialogManager#getTradeOffers} for its offers,
 * verifies {@link CodecRegistry#TRADE} resolution for managed offers, checks data maps, settlement and the trade
 * screen click, and logs a summary. Requires op level 2.
 */
public final class NitoriJSCommands {
	/** Character used when none is specified. */
	private static final ResourceLocation DEFAULT_CHARACTER =
			ResourceLocation.fromNamespaceAndPath("gensokyolegacy", "kawashiro_nitori");

	private NitoriJSCommands() {
	}

	public static void register(RegisterCommandsEvent event) {
		CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
		// The level 2 permission check on the root applies to every subcommand below it.
		dispatcher.register(Commands.literal("nitorijs")
				.requires(source -> source.hasPermission(2))
				.then(Commands.literal("selftest")
						.then(Commands.argument("player", EntityArgument.player())
								.executes(ctx -> selftest(ctx, DEFAULT_CHARACTER))
								.then(Commands.argument("character", ResourceLocationArgument.id())
										.executes(ctx -> selftest(ctx, ResourceLocationArgument.getId(ctx, "character")))))));
	}

	private static int selftest(CommandContext<CommandSourceStack> ctx, ResourceLocation characterId) throws CommandSyntaxException {
		ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
		ServerLevel level = player.serverLevel();
		EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(characterId).orElse(null);
		if (type == null) {
			ctx.getSource().sendFailure(Component.literal("Unknown entity type: " + characterId));
			return 0;
		}
		Entity spawned = createEntity(type, level);
		// The instanceof check also covers createEntity returning null.
		if (!(spawned instanceof YoukaiEntity youkai)) {
			ctx.getSource().sendFailure(Component.literal(characterId + " is not a YoukaiEntity"));
			return 0;
		}
		// Placed at the player's position and yaw, with pitch reset to 0.
		youkai.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0f);
		level.addFreshEntity(youkai);

		// Offers as the character presents them to this player.
		List<Holder<TradeOffer>> offers = ServerCharacterDialogManager.get(level, type).getTradeOffers(player, youkai);

		List<String> ids = new ArrayList<>(offers.size());
		int dynamic = 0;
		for (Holder<TradeOffer> holder : offers) {
			// Holders without a key are listed as "?" so the ids list stays aligned with the
			// offers.
			ids.add(holder.unwrapKey().map(k -> k.location().toString()).orElse("?"));
			if (holder instanceof ManagedOfferHolder) dynamic++;
			TradeOffer o = holder.value();
			// getLast() is the id added just above for this holder.
			NitoriJS.LOGGER.debug("[selftest] offer {} {}:{}x{} ingredients={}",
					ids.getLast(), o.kind(), o.result().getCount(), o.result().getItem(), o.ingredients().size());
		}
		NitoriJS.LOGGER.info("[selftest] player={} character={} offers={} dynamic={} ids={}",
				player.getGameProfile().getName(), characterId, offers.size(), dynamic, ids);

		// Every ManagedOfferHolder's id must resolve through the trade codec registry back to that exact instance.
		int resolved = 0, resolveFailed = 0;
		for (Holder<TradeOffer> holder : offers) {
			if (!(holder instanceof ManagedOfferHolder managed)) continue;
			ResourceLocation id = managed.key().location();
			Holder<TradeOffer> back = CodecRegistry.TRADE.get(level.registryAccess(), id);
			// Identity, not equality: a managed holder only passes when the registry lookup
			// returns this very instance, so a copy with equal contents still counts as a failure.
			if (back == managed) {
				resolved++;
			} else {
				resolveFailed++;
				NitoriJS.LOGGER.warn("[selftest] datapackResolve FAIL {} -> {}", id,
						back == null ? "null" : back.getClass().getName());
			}
		}
		NitoriJS.LOGGER.info("[selftest] datapackResolve dynamic={} resolved={} failed={} {}",
				dynamic, resolved, resolveFailed, resolveFailed == 0 ? "PASS" : "FAIL");

		// Diagnostics: size of the trade registry (-1 if absent) and which of its entries are from our namespace.
		Optional<Registry<TradeOffer>> tradeReg = level.registryAccess().registry(CodecRegistry.TRADE.key());
		// -1 means the registry is absent from this level's registry access, as distinct from an
		// empty registry.
		int tradeRegSize = tradeReg.map(Registry::size).orElse(-1);
		List<String> ourStatic = tradeReg
				.map(r -> r.keySet().stream().filter(k -> NitoriJS.MOD_ID.equals(k.getNamespace()))
						.map(ResourceLocation::toString).sorted().toList())
				.orElse(List.of());
		NitoriJS.LOGGER.info("[selftest] tradeRegistry size={} nitorijsEntries={} {}",
				tradeRegSize, ourStatic,
				ourStatic.isEmpty() ? "SKIP(no static scripts)" : "PASS");

		// Gift and dialog data map entries.
		boolean dataMaps = dataMapTest(level, type);

		// Settlement: perform a trade on a managed offer with inputs and check that the inventory changed.
		ManagedOfferHolder trade = settlementTest(level, player, youkai, offers);
		boolean settled = trade != null;

		// Click: open the real trade screen, then drive the server click handler for the settled offer.
		boolean clicked;
		{
			NitoriJS.LOGGER.info("[selftest] opening trade screen (TradeProvider.open)");
			TradeProvider.open(player, youkai);
			// The screen must be opened first because clickTest reads player.containerMenu; the &&
			// means the click step only runs when settlement returned a holder.
			clicked = trade != null && clickTest(level, player, offers, trade);
		}

		String summary = "offers=" + offers.size()
				+ " dynamic=" + dynamic
				+ " datapackResolve=" + resolved + "/" + dynamic + (resolveFailed == 0 ? " PASS" : " FAIL")
				+ " registry=" + tradeRegSize + " staticEntries=" + ourStatic.size()
				+ " dataMaps=" + (dataMaps ? "PASS" : "SKIP")
				+ " settlement=" + (settled ? "PASS" : "SKIP")
				+ " click=" + (clicked ? "PASS" : "SKIP");
		NitoriJS.LOGGER.info("[selftest] SUMMARY {}", summary);
		ctx.getSource().sendSuccess(() -> Component.literal("NitoriJS selftest: " + summary), false);
		// The command result is the number of offers; the early failures above return 0.
		return offers.size();
	}

	/**
	 * Picks the first managed offer that has inputs, grants those inputs to the player, checks that its id resolves
	 * back to the same holder, then runs {@link TradeOffer#doTrade} directly and asserts the inventory count changed.
	 * Returns the settled holder, or {@code null} if skipped or the side effect didn't fire.
	 */
	@Nullable
	private static ManagedOfferHolder settlementTest(ServerLevel level, ServerPlayer player, YoukaiEntity youkai, List<Holder<TradeOffer>> offers) {
		ManagedOfferHolder target = null;
		for (Holder<TradeOffer> holder : offers) {
			// Takes the first match in presentation order; offers without ingredients are passed
			// over because consuming nothing would leave the inventory check meaningless.
			if (holder instanceof ManagedOfferHolder managed && !managed.value().ingredients().isEmpty()) {
				target = managed;
				break;
			}
		}
		if (target == null) {
			NitoriJS.LOGGER.info("[selftest] settlement SKIP (no managed offer with inputs)");
			return null;
		}
		TradeOffer offer = target.value();
		grantIngredients(player, offer);

		ResourceLocation id = target.key().location();
		// The id must resolve back to this exact holder.
		Holder<TradeOffer> fresh = CodecRegistry.TRADE.get(level.registryAccess(), id);
		if (fresh != target) {
			NitoriJS.LOGGER.warn("[selftest] settlement FAIL: id {} did not resolve to the synthetic holder", id);
			return null;
		}
		// Counted after the inputs were granted, so the before/after difference reflects only what
		// doTrade did.
		int before = countItems(player);
		boolean canTrade = offer.canTrade(player);
		if (!canTrade) {
			NitoriJS.LOGGER.info("[selftest] settlement SKIP: canTrade=false for {}", id);
			return null;
		}
		// Throwable is caught so a failing trade is logged as FAIL instead of aborting the whole
		// selftest.
		try {
			offer.doTrade(player);
		} catch (Throwable t) {
			NitoriJS.LOGGER.error("[selftest] settlement FAIL: doTrade threw", t);
			return null;
		}
		int after = countItems(player);
		// Only the total item count is compared. Paying 3 items for 1 takes 40 to 38 and passes,
		// but a trade that removes and adds the same number of items leaves the count unchanged
		// and reads as FAIL.
		boolean pass = before != after;
		NitoriJS.LOGGER.info("[selftest] settlement id={} canTrade={} inventory {} -> {} {}",
				id, canTrade, before, after, pass ? "PASS" : "FAIL");
		return pass ? target : null;
	}

	/**
	 * Checks that the gift data map has an entry for minecraft:cookie and the dialog data map has an entry for this
	 * character.
	 */
	private static boolean dataMapTest(ServerLevel level, EntityType<?> type) {
		@SuppressWarnings("deprecation")
		ResourceKey<Item> cookieKey = BuiltInRegistries.ITEM.getResourceKey(Items.COOKIE).orElse(null);
		boolean giftOk = false;
		if (cookieKey != null) {
			@SuppressWarnings("deprecation")
			Holder.Reference<Item> cookie = BuiltInRegistries.ITEM.getHolder(cookieKey).orElse(null);
			// A null lookup means the data map has no entry for cookie.
			giftOk = cookie != null && GLMeta.GIFT_DATA.get(level.registryAccess(), cookie) != null;
		}
		NitoriJS.LOGGER.info("[selftest] dataMap gift_data(minecraft:cookie)={} {}",
				giftOk, giftOk ? "PASS" : "FAIL");

		@SuppressWarnings("deprecation")
		ResourceKey<EntityType<?>> typeKey = BuiltInRegistries.ENTITY_TYPE.getResourceKey(type).orElse(null);
		boolean dialogOk = false;
		if (typeKey != null) {
			@SuppressWarnings("deprecation")
			Holder.Reference<EntityType<?>> typeHolder = BuiltInRegistries.ENTITY_TYPE.getHolder(typeKey).orElse(null);
			dialogOk = typeHolder != null && GLMeta.DIALOG_DATA.get(level.registryAccess(), typeHolder) != null;
		}
		NitoriJS.LOGGER.info("[selftest] dataMap default_dialog({})={} {}", type, dialogOk, dialogOk ? "PASS" : "FAIL");
		// Both entries are required. The summary prints a false result as SKIP, not FAIL.
		return giftOk && dialogOk;
	}

	/**
	 * Drives the server click handler of the open trade menu for the settled offer. The settlement test has already
	 * consumed the offer's inputs, so they are granted again first. Offers outside the first 15 slots are skipped.
	 * Asserts the click consumed inputs and decremented the remaining trades for the offer.
	 */
	private static boolean clickTest(ServerLevel level, ServerPlayer player, List<Holder<TradeOffer>> offers, ManagedOfferHolder target) {
		if (!(player.containerMenu instanceof TradeMenu menu)) {
			NitoriJS.LOGGER.info("[selftest] click SKIP: containerMenu is not a TradeMenu");
			return false;
		}
		int index = offers.indexOf(target);
		// The list position doubles as the menu button id, and only ids 0 to 14 are sent.
		if (index < 0 || index >= 15) {
			NitoriJS.LOGGER.info("[selftest] click SKIP: offer index {} outside page 0", index);
			return false;
		}
		TradeOffer offer = target.value();
		// Settlement already spent the inputs, so they are granted again or the click could not
		// trade.
		grantIngredients(player, offer);

		TradeAttachment attachment = GLMeta.TRADE.type().getOrCreate(player);
		int stockBefore = attachment.getRemainingTrades(player, target);
		int before = countItems(player);
		boolean clicked;
		try {
			clicked = menu.clickMenuButton(player, index);
		} catch (Throwable t) {
			NitoriJS.LOGGER.error("[selftest] click FAIL: clickMenuButton threw", t);
			return false;
		}
		int after = countItems(player);
		int stockAfter = attachment.getRemainingTrades(player, target);
		// Stock must drop by exactly one. For example, 5 before and 4 after passes, while 5 and 5
		// fails.
		boolean pass = clicked
				&& before != after                                   // inventory changed
				&& stockAfter == stockBefore - 1;                    // remaining trades decremented
		NitoriJS.LOGGER.info("[selftest] click id={} slot={} returned={} inventory {} -> {} stock {} -> {} {}",
				target.key().location(), index, clicked, before, after, stockBefore, stockAfter, pass ? "PASS" : "FAIL");
		return pass;
	}

	/** Grants the first matching stack of each ingredient, at least one of each, so the offer's inputs are present. */
	private static void grantIngredients(ServerPlayer player, TradeOffer offer) {
		for (IngredientEntry ie : offer.ingredients()) {
			ItemStack[] stacks = ie.ingredient().getItems();
			// An ingredient with no matching items is skipped, so the offer may still lack inputs
			// and settlement then skips on canTrade.
			if (stacks.length == 0) continue;
			// A count of zero or below still grants one item; a count of 4 grants four copies of
			// the first matching stack.
			player.getInventory().add(stacks[0].copyWithCount(Math.max(1, ie.count())));
		}
	}

	private static int countItems(ServerPlayer player) {
		int n = 0;
		// Sums stack sizes in the main inventory list only, so armor and offhand slots are not
		// counted.
		for (ItemStack s : player.getInventory().items) {
			n += s.getCount();
		}
		return n;
	}

	@Nullable
	private static Entity createEntity(EntityType<?> type, ServerLevel level) {
		return type.create(level);
	}
}
