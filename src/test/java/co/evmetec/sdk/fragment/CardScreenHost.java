package co.evmetec.sdk.fragment;

import static co.evmetec.android.rkpos2.AppHost.waitFor;
import static co.evmetec.sdk.PaxHost.receiptRows;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.evmetec.android.rkpos2.AppHost;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.StandInSignIn;
import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.repo.ContractPriceInfo;
import co.evmetec.sdk.repo.DataRepository;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Test helper: the card screen as a cashier reaches it (Splash, signed in through the stand-in
 * server, a card image on the Pax stand-in's reader, kept there for the writes), its fragment
 * container, and what a test sets up on the stand-in through the app (a cash sale, an expiring card).
 */
final class CardScreenHost {
    static final String CARD = "stubs/cards/ravkav.json";
    static File prints;

    private CardScreenHost() {
    }

    /** The card screen of the card image on a Pax A920 (the model with a printer). */
    static FragmentActivity cardScreen(AppHost host, String image) throws Exception {
        ShadowBuild.setModel("A920");
        // Robolectric's media player plays any sound the app loads (the write screens' beeps).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        prints = Files.createTempDirectory("pax-prints").toFile();
        System.setProperty("pax.prints", prints.getPath());
        host.logIn(host.launch(null), "0501234567");
        System.setProperty("pax.card", image);
        FragmentActivity card = (FragmentActivity) host.next();
        waitFor(() -> current(card) instanceof RKCardContentFragment && repository().getHRavkavCard() != null);
        return card;
    }

    static void removeCard() {
        System.clearProperty("pax.card");
        System.clearProperty("pax.prints");
    }

    /** The rows of the receipt the last job left to print, once there is one. */
    static List<String> receipt() {
        waitFor(() -> repository().getSettingsRepo().observeAccount().getValue() != null);
        return receiptRows(printer -> repository().getSettingsRepo().printReceipt(printer, null));
    }

    static DataRepository repository() {
        return SdkManager.getInstance().getDataRepository();
    }

    static ScreenNavigator navigator(FragmentActivity screen) {
        return new ScreenNavigator(screen.getSupportFragmentManager());
    }

    static Fragment current(FragmentActivity screen) {
        screen.getSupportFragmentManager().executePendingTransactions();
        return screen.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
    }

    static <T extends Fragment> T shown(FragmentActivity screen, Class<T> type) {
        waitFor(() -> type.isInstance(current(screen)));
        return type.cast(current(screen));
    }

    /** A cash sale of the catalogue contract to the card on the reader, paid with the kiosk PIN. */
    static void cashSale(int contractId) throws Exception {
        DataRepository repository = repository();
        ContractF[] contract = new ContractF[1];
        waitFor(() -> {
            repository.refreshRavKavContracts();
            try {
                contract[0] = Executors.newSingleThreadExecutor()
                        .submit(() -> repository.getDatabase().getExpenseDao().getContractSync(contractId)).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return contract[0] != null;
        });
        ContractPriceInfo sale = new ContractPriceInfo();
        sale.contract = contract[0];
        sale.label = "1234";
        StandInSignIn.await(repository.getSettingsRepo().observeTransaction(sale));
    }

    /** A copy of the card image whose environment (the card's validity) ends the given days from today. */
    static String cardExpiringIn(int days) throws Exception {
        String json = new String(Files.readAllBytes(new File(CARD).toPath()), StandardCharsets.UTF_8);
        String environment = json.replaceAll("(?s).*\"environment\"\\s*:\\s*\"([0-9A-Fa-f]+)\".*", "$1");
        byte[] record = new BigInteger("01" + environment, 16).toByteArray();
        // EnvEndDate: 14 bits from bit 63 of the record, days since 1997-01-01 (byte 0 is the 01 above).
        long end = ChronoUnit.DAYS.between(LocalDate.of(1997, 1, 1), LocalDate.now().plusDays(days));
        for (int i = 0; i < 14; i++) {
            int bit = 63 + i;
            int mask = 0x80 >> (bit % 8);
            int index = 1 + bit / 8;
            record[index] = (byte) (((end >> (13 - i)) & 1) == 1 ? record[index] | mask : record[index] & ~mask);
        }
        String patched = String.format("%0" + (environment.length() + 2) + "X", new BigInteger(1, record)).substring(2);
        File copy = File.createTempFile("ravkav-expiring", ".json");
        Files.write(copy.toPath(), json.replace(environment, patched).getBytes(StandardCharsets.UTF_8));
        return copy.getPath();
    }

    static int printed() {
        File[] files = prints.listFiles((dir, name) -> name.endsWith(".png"));
        return files == null ? 0 : files.length;
    }

    static boolean clickText(View view, String text) {
        TextView shown = shownText(view, text);
        return shown != null && shown.performClick();
    }

    /** The first shown text view under the view that reads the text, or null. */
    static TextView shownText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView shown = shownText(((ViewGroup) view).getChildAt(i), text);
            if (shown != null) {
                return shown;
            }
        }
        return null;
    }
}
