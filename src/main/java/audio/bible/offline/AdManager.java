package audio.bible.offline;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.a_2;

import audio.bible.offline.gcm.GcmRegistrar;
import audio.bible.offline.gcm.RegistrationListener;

/**
 * Handles AdMob and Facebook interstitials, analytics events and FCM token registration. Loaded
 * ads are kept on the Bible object so they can be shown later.
 */
public class AdManager
{
 /**
  * Several methods cast this to Bible, so it must remain the Bible instance.
  */
 private Context context = Bible.getInstance();
 private com.google.android.gms.d.g<a_2> instanceIdTask;
 private com.google.android.gms.analytics.c analytics;
 public com.google.android.gms.analytics.g tracker;
 private AppUtils utils = new AppUtils();
 private InterstitialAd adMobInterstitial;
 private int interstitialOrder;
 private com.facebook.ads.InterstitialAd facebookInterstitial;
 private com.facebook.appevents.AppEventsLogger appEvents;
 private boolean adsDisabled;

 /**
  * Every class here reads and writes the same "BiblePreferences" file.
  */
 private SharedPreferences prefs()
 {
  return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
 }

 // ADMOB
 private void loadAdMobInterstitial()
 {
  AdRequest adRequest = new AdRequest.Builder().build();
  adMobInterstitial.loadAd(adRequest);
  ((Bible) context).setAdMobInterstitial(adMobInterstitial); //Lo guardo en Bible para poder mostrarlo después
 }

 /**
  * Returns true only if a stored AdMob ad was loaded and shown. It returns false when no ad is
  * stored or loading has not finished, so the caller can try the other network.
  */
 private boolean showAdMobIfLoaded()
 {
  boolean result = false;

  InterstitialAd admobInter = ((Bible) context).getAdMobInterstitial();
  if (admobInter != null)
  {
   if (admobInter.isLoaded())
   {
    admobInter.show();
    result = true;
   }
  }

  return result;
 }

 // FACEBOOK
 private void loadFacebookInterstitial()
 {
  // No Facebook interstitial is created or stored unless utils reports Facebook as installed.
  if (utils.isFacebookInstalled())
  {
   facebookInterstitial = new com.facebook.ads.InterstitialAd(context,
    context.getResources().getString(R.string.fb_inter));

   facebookInterstitial.setAdListener(new InterstitialAdListener()
    {
     @Override
     public void onError(Ad ad, AdError adError)
     {
      trackEvent("FB Ads", "Interstitial", "Error: " + adError.getErrorMessage());
     }

     @Override
     public void onLoggingImpression(Ad ad)
     {
      // Estos dos elementos son obligatorios
     }

     @Override
     public void onAdLoaded(Ad ad)
     {
      // Estos dos elementos son obligatorios
     }

     @Override
     public void onAdClicked(Ad ad)
     {
      trackEvent("FB Ads", "Interstitial", "Click");
     }

     @Override
     public void onInterstitialDisplayed(Ad ad)
     {
     }

     // Facebook ads are single-use, so a new one is loaded after each dismissal. Without this only
     // the first display would work.
     @Override
     public void onInterstitialDismissed(Ad ad)
     {
      // El anuncio debe cargarse de nuevo tras ser mostrado
      facebookInterstitial.loadAd();
     }
    });

   facebookInterstitial.loadAd();
   ((Bible) context).setFacebookInterstitial(facebookInterstitial);
  }
 }

 /**
  * Returns what show() reported. A missing stored ad counts as not shown.
  */
 private boolean showFacebookIfLoaded()
 {
  boolean result = false;

  com.facebook.ads.InterstitialAd fbInter = ((Bible) context).getFacebookInterstitial();
  if (fbInter != null)
   if (fbInter.show())
    result = true;

  return result; // Devuelvo si se mostró
 }

 //----------------------------------------------------------------------------------------

 // Inicializa la analítica, los anuncios y el registro de FCM
 public void initAds()
 {
  // This is read once here and again in every showInterstitial call, so changing it needs no new
  // initAds.
  adsDisabled = prefs().getBoolean("meaneStsed", false); //Controlo si los anuncios están desactivados

  SharedPreferences.Editor editor = prefs().edit();
  // Stores the key that BookMenu, VerseLinkMethod and NotePopup read from "piecEs" to decrypt
  // text. It is written before the network check, so it is stored even offline. Those readers fall
  // back to "DEFAULT" until this has run.
  editor.putString("piecEs", utils.decodeUtf8("QXVkaW8uYmlibGUub2ZmbGluZTM5NDkyODUwMzY1NA=="));
  editor.apply();

  // When offline, tracker stays null, so trackEvent does nothing and this call loads no ads and
  // does no FCM registration.
  if (utils.isNetworkConnected()) //Primero chequeo si estoy online
  {
   analytics = com.google.android.gms.analytics.c.a(context);
   analytics.a(1800);
   tracker = analytics.a(context.getResources().getString(R.string.analytics));
   tracker.a(true);
   tracker.c(true);
   tracker.b(true);

   //Faceebook app events
   appEvents = com.facebook.appevents.AppEventsLogger.newLogger(context);

   // Analytics, app events and FCM registration run even when ads are disabled. Only ad loading is
   // skipped.
   if (!adsDisabled) //Si los anuncios no están desactivados...
   {
    MobileAds.initialize(context, context.getResources().getString(R.string.admob_id)); //Carga el id de los ads

    adMobInterstitial = new InterstitialAd (context); //Crea el objeto
    adMobInterstitial.setAdUnitId(context.getResources().getString(R.string.admob_inter));
    adMobInterstitial.setAdListener(new AdListener()
     {
      @Override
      public void onAdClosed()
      {
       // Reloads after each display, so the next showAdMobIfLoaded has an ad ready.
       loadAdMobInterstitial(); //luego que se muestra vuelvo a cargarlo
      }

      @Override
      public void onAdFailedToLoad(int errorCode)
      {
       trackEvent("Admob", "Interstitial", "Error: " + errorCode);
      }

      @Override
      public void onAdLeftApplication()
      {

      }

      @Override
      public void onAdOpened()
      {

      }

      @Override
      public void onAdLoaded()
      {

      }

     });

    loadAdMobInterstitial();

    loadFacebookInterstitial();
   }

   registerFcm();
  }
 }

 // Este método es el que controla los interstitials
 public void showInterstitial(int button) //que botón controla
 {
  adsDisabled = prefs().getBoolean("meaneStsed", false); //Vuelvo a leer si los anuncios están desactivados
  // The default comes from R.string.inter_order, which must parse as an int or parseInt throws.
  interstitialOrder = prefs().getInt("inters", Integer.parseInt(context.getString(R.string.inter_order))); // Leo el orden de los inters

  if (utils.isNetworkConnected() && !adsDisabled) //Si tengo conexión y los anuncios no están desactivados
  {
   switch (button) //El botón tiene varios casos para el orden de los anuncios
   {
    case 1: //Main
     switch (interstitialOrder)
     {
      case 1: //Facebook primero, luego Admob
       // Because of ||, the second network is tried only if the first showed nothing. The pop page
       // opens only after both fail.
       if (showFacebookIfLoaded() || showAdMobIfLoaded())
        return;
       break;
      case 2: //Admob primero, luego Facebook
       if (showAdMobIfLoaded() || showFacebookIfLoaded())
        return;
       break;
      case 3: //Directamente el pop
       break;
      default: //Ningún anuncio
       return;
     }
     break;
    case 2: //Facebook primero, luego Admob
     if (showFacebookIfLoaded() || showAdMobIfLoaded())
      return;
     break;
    case 3: //Directamente el pop
     break;
    default: //Solo Facebook, sin pop
     showFacebookIfLoaded();
     return;
   }

   //Si no se mostró ningún anuncio abro el pop
   openPopPage();
  }
 }

 private void openPopPage()
 {
  try
  {
   Uri uri = Uri.parse(context.getString(R.string.server_url) + "p/"); //Link a la server
   Intent popIntent = new Intent(Intent.ACTION_VIEW, uri);
   // Needed because context is the application object, not an Activity.
   popIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   context.startActivity(popIntent);
  }
  catch (ActivityNotFoundException e) //Si no tiene un navegador instalado no muestro nada
  {
   trackEvent("Show Pop", "Fail", "Error: " + e.getMessage()); //Y dejo registrado el error
  }
 }

 // Se usa para obtener el token y el ID para el envío de notificaciones de FCM.
 public void registerFcm()
 {
  instanceIdTask = FirebaseInstanceId.a().d(); //Trata de obtener el ID y el token desde el servidor de Google

  instanceIdTask.a(new com.google.android.gms.d.d<a_2>() //Se ejecuta al obtener con éxito el ID desde el servidor
  {
   @Override
   public void a(a_2 instanceIdResult)
   {
    String newToken = instanceIdResult.a(); //Obtiene el token desde el servidor
    GcmRegistrar reg = new GcmRegistrar();

    int newVer = utils.getVersionCode(); //Obtiene la versión del APK
    SharedPreferences.Editor editor = prefs().edit();
    editor.putString("registration_id", newToken); //Guarda el token obtenido
    editor.putInt("appVersion", newVer); //Y la versión del APK
    editor.apply();

    //Luego de actualizar las variables le comunica al servidor el nuevo token
    reg.withContext(context).register(newToken, new RegistrationListener()
     {
      @Override
      public void onRegistered(String message)
      {
       trackEvent("Register FCM", "Ok", "Fine"); //Si se registró informa con éxito
      }
     });
   }
  });

  instanceIdTask.a(new com.google.android.gms.d.c()
   {
    @Override
    public void a(Exception e)
    {
     trackEvent("Register FCM", "Fail", "Error: " + e.getMessage()); //Si hay algún error lo registra
    }
   });
 }

 // Unificación el registro de analítica
 public void trackEvent(String category, String action, String value)
 {
  // Events are dropped while offline and before initAds has created the tracker.
  if (utils.isNetworkConnected() && tracker != null) //Si hay red y ya está activo el tracker
  {
   //Google analytics
   tracker.a(new com.google.android.gms.analytics.d.a()
    .a(category)
    .b(action)
    .c(value)
    .a());

   //Facebook app events
   Bundle bundle = new Bundle();

   bundle.putString("Category", category);
   bundle.putString("Action", action);
   bundle.putString("Value", value);
   appEvents.logEvent("Track", bundle);
  }
 }
}
