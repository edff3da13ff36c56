/*
 * Holds an editable copy of one trade offer for scripts. It is built either by snapshotting a
 * registered offer in fromOriginal, or from a loose spec map in fromScript, which uses
 * TradeSpecParser for stacks, inputs, numbers and JSON. Setters change the fields and raise the
 * modified flag, and a view with no original holder always reports itself as modified. kind and
 * the coin accessors find currency and coin items in the output and in the input ingredients.
 * toOffer packs the current state back into a TradeOffer with fresh immutable lists and a copied
 * output stack.
 */
package top.dravivik.nitorijs.trade;

import com.mojang.serialization.JsonOps;

import dev.xkmc.gensokyolegacy.content.rpg.core.CodecRegistry;
import dev.xkmc.gensokyolegacy.content.rpg.core.IngredientEntry;
import dev.xkmc.gensokyolegacy.content.rpg.quest.QuestCondition;
import dev.xkmc.gensokyolegacy.content.rpg.trade.OfferKind;
import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeOffer;
import dev.xkmc.gensokyolegacy.content.rpg.trade.TradeRecurrence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import top.dravivik.nitorijs.NitoriJS;

/** Script-facing view of a trade offer (original-with-edits or additive). */
public class TradeOfferView {
    /**
     * The registry key location for a snapshot, or the string form of the OfferId built from
     * player UUID, character path and raw id for a script offer.
     */
    private final String id;
    /**
     * The id the script gave, or the one autoId produced; it stays null for snapshots of
     * registered offers.
     */
    private final String rawScriptId;
    private final EntityType<?> character;
    private final TradeOfferList owner;
    /**
     * A null original is what makes isModified always true and getOriginal return null for
     * script-added offers.
     */
    private final Holder<TradeOffer> original; // null for script-added

    private List<QuestCondition<?>> conditions = List.of();
    private ItemStack output = ItemStack.EMPTY;
    private List<OfferInputView> inputs = new ArrayList<>();
    /**
     * These defaults hold only until a factory fills them; fromScript supplies its own fallbacks
     * of stock 1 and restock Integer.MAX_VALUE.
     */
    private int stock = 1;
    private int restockTime;
    private boolean modified;
    private boolean removed;

    private TradeOfferView(String id, String rawScriptId, EntityType<?> character, TradeOfferList owner, Holder<TradeOffer> original) {
        this.id = id;
        this.rawScriptId = rawScriptId;
        this.character = character;
        this.owner = owner;
        this.original = original;
    }

    /** Snapshot an existing offer into an editable view. */
    public static TradeOfferView fromOriginal(Holder<TradeOffer> holder, TradeOfferList owner) {
        var offer = holder.value();
        // orElseThrow means a holder without a registry key cannot be snapshotted, because its key
        // location becomes the view's id.
        var view = new TradeOfferView(holder.unwrapKey().orElseThrow().location().toString(), null, offer.character(), owner, holder);
        view.conditions = offer.conditions();
        // The result is copied so that edits made through the view cannot change the stack held by
        // the registered offer.
        view.output = offer.result().copy();
        for (var ing : offer.ingredients()) {
            view.inputs.add(OfferInputView.fromEntry(ing));
        }
        view.stock = offer.recurrence().maxStock();
        view.restockTime = offer.recurrence().restockTime();
        return view;
    }

    /** Build an additive (script-added) offer from a spec map. */
    public static TradeOfferView fromScript(ServerPlayer player, EntityType<?> character, Map<?, ?> spec, TradeOfferList owner) {
        var characterPath = OfferId.characterPath(BuiltInRegistries.ENTITY_TYPE.getKey(character));
        var output = TradeSpecParser.stack(spec.get("output"));
        var coin = TradeSpecParser.intValue(spec.get("coin"), 0);
        // Without an explicit id, autoId hashes the output and coin amount, so an identical output
        // and coin give the same raw id each time.
        var rawId = spec.containsKey("id")
                ? String.valueOf(spec.get("id"))
                : autoId(player, output, coin);
        var view = new TradeOfferView(OfferId.of(player.getUUID(), characterPath, rawId).toString(), rawId, character, owner, null);
        view.output = output;
        view.modified = true;

        var inputs = spec.get("inputs");
        // inputs may be a list or a single value; any entry TradeSpecParser.input cannot resolve
        // returns null and is dropped without a warning.
        if (inputs instanceof Iterable<?> it) {
            for (var item : it) {
                var input = TradeSpecParser.input(item);
                if (input != null) view.inputs.add(input);
            }
        } else if (inputs != null) {
            var one = TradeSpecParser.input(inputs);
            if (one != null) view.inputs.add(one);
        }
        // coin appends one extra coin input after the listed ones; 0 or a negative value adds
        // nothing. For example coin 5 with inputs ["2x minecraft:apple"] yields two inputs, apple
        // ×2 then coin ×5.
        if (coin > 0) {
            view.addCoinInput(coin);
        }

        var conditions = spec.get("conditions");
        var conditionsJson = conditions == null ? null : TradeSpecParser.json(conditions);
        if (conditionsJson != null && !conditionsJson.isJsonNull()) {
            try {
                // Registry-aware ops let the condition codec resolve registry references; a parse
                // error is only logged, and conditions then keep their empty default.
                var ops = RegistryOps.create(JsonOps.INSTANCE, player.serverLevel().registryAccess());
                var result = CodecRegistry.CONDITION.codec().listOf().parse(ops, conditionsJson);
                result.result().ifPresent(list -> view.conditions = List.copyOf(list));
                result.error().ifPresent(err -> NitoriJS.LOGGER.warn(
                        "NitoriJS: bad trade condition list for '{}': {}", view.id, err.message()));
            } catch (Throwable t) {
                NitoriJS.LOGGER.warn("NitoriJS: could not parse trade conditions for '{}'", view.id, t);
            }
        }

        // Negative values clamp to 0; a missing or non-numeric stock falls back to 1 and
        // restockTime to Integer.MAX_VALUE.
        view.stock = Math.max(0, TradeSpecParser.intValue(spec.get("stock"), 1));
        view.restockTime = Math.max(0, TradeSpecParser.intValue(spec.get("restockTime"), Integer.MAX_VALUE));
        return view;
    }

    private static String autoId(ServerPlayer player, ItemStack output, int coin) {
        // Hash a fingerprint of output id, count, saved components and coin amount.
        var outputId = BuiltInRegistries.ITEM.getKey(output.getItem()).toString();
        var componentTag = output.saveOptional(player.serverLevel().registryAccess()).toString();
        // For example an output with count 3 and coin 5 gives "<item id>|3|<saved tag>|5", whose
        // String.hashCode is written in hex after "auto_".
        var fingerprint = outputId + "|" + output.getCount() + "|" + componentTag + "|" + coin;
        return "auto_" + Integer.toHexString(fingerprint.hashCode());
    }

    private void addCoinInput(int coin) {
        var entry = new IngredientEntry(Ingredient.of(GLRefs.coin()), coin, Optional.empty());
        this.inputs.add(OfferInputView.fromEntry(entry));
    }

    public String getId() { return id; }
    public String getRawScriptId() { return rawScriptId; }
    public String getCharacterId() { return BuiltInRegistries.ENTITY_TYPE.getKey(character).toString(); }
    public String getKind() { return kind().name(); }

    /**
     * Checks run in order, so a currency output makes the offer BUYING even when its inputs also
     * hold currency; otherwise any input that can match a currency item makes it TRADE.
     */
    public OfferKind kind() {
        if (isCurrency(output)) return OfferKind.BUYING;
        for (var input : inputs) {
            for (var stack : input.getIngredient().getItems()) {
                if (isCurrency(stack)) return OfferKind.TRADE;
            }
        }
        return OfferKind.PROCESSING;
    }

    private static boolean isCurrency(ItemStack stack) {
        return !stack.isEmpty() && stack.is(GLRefs.CURRENCY);
    }

    private static boolean isCoin(ItemStack stack) {
        return !stack.isEmpty() && stack.is(GLRefs.coin());
    }

    /**
     * Both an output and at least one input are required; stock and restock values are not
     * checked.
     */
    public boolean isValid() {
        return !output.isEmpty() && !inputs.isEmpty();
    }

    public ItemStack getOutput() { return output; }

    public void setOutput(Object spec) {
        var stack = TradeSpecParser.stack(spec);
        // An unresolvable spec leaves the output and the modified flag unchanged.
        if (!stack.isEmpty()) {
            output = stack;
            modified = true;
        }
    }

    public List<OfferInputView> getInputs() { return inputs; }

    public void setInputs(Object list) {
        var next = new ArrayList<OfferInputView>();
        if (list instanceof Iterable<?> it) {
            for (var item : it) {
                var input = TradeSpecParser.input(item);
                if (input != null) next.add(input);
            }
        } else if (list != null) {
            var one = TradeSpecParser.input(list);
            if (one != null) next.add(one);
        }
        // The list is replaced even when nothing in it parsed, so setInputs(null) clears every
        // input and still marks the view modified.
        this.inputs = next;
        modified = true;
    }

    public void addInput(Object item) {
        var input = TradeSpecParser.input(item);
        if (input != null) {
            inputs.add(input);
            modified = true;
        }
    }

    /** Coin amount: output count when the output is coin, otherwise summed coin inputs. */
    public int getCoin() {
        if (output.is(GLRefs.coin())) return output.getCount();
        int coin = 0;
        // Each input is counted once at most, since the break stops after its first coin item;
        // inputs coin ×5 and a tag input containing coin with count 2 give 7.
        for (var input : inputs) {
            for (var stack : input.getIngredient().getItems()) {
                if (isCoin(stack)) {
                    coin += input.getCount();
                    break;
                }
            }
        }
        return coin;
    }

    /** Set the coin amount: replaces a coin output, or swaps out all coin inputs. */
    public void setCoin(int amount) {
        if (output.is(GLRefs.coin())) {
            // The count is kept at least 1, so setCoin(0) on a coin output leaves one coin rather
            // than an empty result; inputs are not touched in this branch.
            output = output.copyWithCount(Math.max(1, amount));
            modified = true;
            return;
        }
        // Every input that can be met by a coin is dropped, tag inputs containing coin included,
        // and at most one fresh coin input is appended; an amount of 0 or less removes coin
        // payment entirely.
        var next = new ArrayList<OfferInputView>();
        for (var input : inputs) {
            var isCoin = false;
            for (var stack : input.getIngredient().getItems()) {
                if (isCoin(stack)) { isCoin = true; break; }
            }
            if (!isCoin) next.add(input);
        }
        this.inputs = next;
        if (amount > 0) addCoinInput(amount);
        modified = true;
    }

    public int getStock() { return stock; }

    public void setStock(int stock) {
        this.stock = Math.max(0, stock);
        modified = true;
    }

    public int getRestockTime() { return restockTime; }

    public void setRestockTime(int restockTime) {
        this.restockTime = Math.max(0, restockTime);
        modified = true;
    }

    public boolean isModified() { return modified || original == null; }

    public boolean isRemoved() { return removed; }

    /** Mark this offer as removed and detach it from its owning list. */
    public void remove() {
        // removed is never cleared again; owner can be null, in which case only the flag changes.
        removed = true;
        if (owner != null) {
            owner.remove(this);
        }
    }

    public Holder<TradeOffer> getOriginal() { return original; }

    public List<QuestCondition<?>> getConditions() { return conditions; }

    public TradeOffer toOffer() {
        var ingredients = new ArrayList<IngredientEntry>(inputs.size());
        for (var input : inputs) ingredients.add(input.toEntry());
        // Each input converts back through toEntry, and the lists are copied immutably so that
        // later edits to this view do not reach the built offer.
        return new TradeOffer(character, List.copyOf(conditions), output.copy(), new TradeRecurrence(stock, restockTime), List.copyOf(ingredients));
    }
}
