/*
 * Checks three rules that sit under the screens: the table from Parse error codes to messages, the
 * sample size for a 400x267 target, and when the counted progress dialog closes.
 */
package com.parse.radgram;

import android.graphics.BitmapFactory;

import com.parse.radgram.helper.DialogCustom;
import com.parse.radgram.util.ComprimirFotos;
import com.parse.radgram.util.ParseErros;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

/** The rules under the screens: error texts, photo sample sizes and the progress dialog's end. */
public class RegrasTest extends AppTeste {

    @Test
    public void parseErrosDaOTextoDeUmCodigoConhecidoENadaParaOutro() {
        ParseErros erros = new ParseErros();
        assertEquals("Erro ao se logar. Confirme usuário e senha", erros.getErro(101));
        assertEquals("Esse usuário já existe. Escolha outro nome.", erros.getErro(202));
        // A code missing from the table yields null rather than a generic message.
        assertNull(erros.getErro(999));
    }

    private static int amostra(int largura, int altura) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = largura;
        options.outHeight = altura;
        // Only outWidth and outHeight are set, so the result depends on the source size and the
        // 400x267 target alone.
        return ComprimirFotos.calculateInSampleSize(options, 400, 267);
    }

    @Test
    public void amostraEAMaiorPotenciaDeDoisQueNaoDeixaAFotoMenorQueOPedido() {
        // 1600/4 = 400 and 1068/4 = 267 exactly meet the target, giving 4. With 1599 the width at
        // 4 would fall below 400, so the result drops to 2. For 8000x600 the height limits it:
        // 600/4 = 150 is under 267.
        assertEquals(4, amostra(1600, 1068));
        assertEquals(2, amostra(1599, 1068));
        assertEquals(1, amostra(400, 267));
        assertEquals(1, amostra(100, 50));
        assertEquals(2, amostra(8000, 600));
    }

    @Test
    public void dialogFechaSoQuandoOProgressoChegaAoTamanho() {
        DialogCustom dialog = new DialogCustom(Robolectric.setupActivity(android.app.Activity.class), 0);
        dialog.setarTamanho(3);
        // Two of three steps leave the dialog open; the third reaches the size, closes it, and
        // checarFim then reports true.
        dialog.incrementar(2);
        assertFalse(dialog.checarFim());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        dialog.incrementar(1);
        assertTrue(dialog.checarFim());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
