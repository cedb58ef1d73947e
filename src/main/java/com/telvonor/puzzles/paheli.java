/*
 * Runs one puzzle level: it shows the question text and an optional image, a row of answer slots
 * sized to the level's answer, and ten option letters that the player taps into those slots. Every
 * per-level item is found by building a resource or view-id name from the level id or the solution
 * length. Once every slot is filled, the letters are compared with the answer, and a match returns
 * the level and the new score to MainActivity as the activity result. Slot contents, hint state
 * and the rate flag are written to SharedPreferences in onStop, and loadLevel replays them when
 * the same level is opened again. A hint popup spends score (reveal hint or answer) or adds score
 * (interstitial ad, store rating).
 */
package com.telvonor.puzzles;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class paheli extends AppCompatActivity {
	TextView scoreView;
	TextView levelView;
	TextView questionView;
	ImageView questionImage;
	/**
	 * Running score. loadLevel parses it from the score string, and solving, hints, ads and rating
	 * change it. Each change is shown through animateScore rather than written to scoreView
	 * directly.
	 */
	Integer score;
	/**
	 * 0 while the level is open and unsolved. It becomes 1 once the answer is matched or revealed,
	 * and after that onBackPressed no longer navigates, because the delayed result runnable
	 * finishes the activity instead.
	 */
	Integer solvedFlag;
	/**
	 * 1 after the hint has been paid for on this level. onStop saves it, and loadLevel resets it
	 * to 0 when the saved level differs from the one being opened.
	 */
	Integer hintRevealCounter;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	String levelId;
	/**
	 * The level that was open when onStop last ran. Matching it against the current level decides
	 * whether the saved hint state and slot letters are restored.
	 */
	String savedLevelId;
	String scoreVal;
	String volumeVal;
	/**
	 * "1" once the player has used the rate option. onStop stores it under savedRateAppCounter,
	 * and a stored "1" hides the rate option in the hint popup.
	 */
	String rateAppFlag;
	/**
	 * Answer length as a decimal string, read from the solLength_<level> resource. It is parsed
	 * wherever a slot count is needed and is also part of the view names: "4" selects solution_4,
	 * right_4, wrong_4 and slots sol_opt_41 to sol_opt_44.
	 */
	String solutionLength;
	/**
	 * The three players exist only when volumeVal is "1". Each play helper releases and recreates
	 * its player, and onPause releases all of them.
	 */
	MediaPlayer buttonSound;
	MediaPlayer refreshSound;
	MediaPlayer wrongSound;
	/**
	 * The hint popup that is currently open, or null. dismissHintPopup clears it so that a later
	 * call does nothing.
	 */
	PopupWindow hintPopup;
	private InterstitialAd interstitialAd;
	private AdView bannerAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preferences store that keeps level progress between runs. The editor is created once
		// and committed in onStop.
		prefs = this.getSharedPreferences("counterSettings", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		rateAppFlag = prefs.getString("savedRateAppCounter", "");

		// Window features must be requested before setContentView further down, or Android rejects
		// the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = getIntent();
		// All three extras are strings. volumeVal must be present, because it is compared with "1"
		// here and in every sound helper.
		levelId = intent.getStringExtra("levelId");
		scoreVal = intent.getStringExtra("scoreVal");
		volumeVal = intent.getStringExtra("volumeVal");

		if (volumeVal.equals("1")) {
			buttonSound = MediaPlayer.create(this, R.raw.button);
			refreshSound = MediaPlayer.create(this, R.raw.refresh);
			wrongSound = MediaPlayer.create(this, R.raw.wrong);
		}

		setContentView(R.layout.activity_paheli);

		// The banner is added to its container before it loads so it has a place to appear.
		bannerAd = new AdView(this, getString(R.string.bannerAd), AdSize.BANNER_HEIGHT_50);
		LinearLayout adContainer = findViewById(R.id.bannerAd);
		adContainer.addView(bannerAd);
		bannerAd.loadAd();

		// The interstitial is loaded early so that isAdReady can return true by the time the
		// player asks for a video reward or presses back.
		interstitialAd = new InterstitialAd(this, getString(R.string.interAd));
		interstitialAd.loadAd();

		loadLevel(levelId, scoreVal);
	}

	/**
	 * Fills the screen for one level and installs every listener for options, slots, refresh,
	 * share and hint. The listeners capture level, answer and the right/wrong marks for this
	 * level.
	 */
	private void loadLevel(final String level, final String newScore) {
		// Reset so that back navigation works until this level is solved.
		solvedFlag = 0;
		final String[] answer;
		final ImageView rightImage;
		final ImageView wrongImage;

		levelView = findViewById(R.id.level);
		levelView.setText(level);

		questionView = findViewById(R.id.paheliText);
		// For level "7" this looks up string paheli_7. Html.fromHtml lets that string carry
		// markup.
		String paheli = "paheli_".concat(String.valueOf(level));
		questionView.setText(Html.fromHtml(getStringResource(this, paheli)));

		questionImage = findViewById(R.id.paheliImage);
		String ques = "ques_".concat(String.valueOf(level));
		// getDrawableId returns 0 when no drawable named ques_<level> exists, and the image view
		// is then hidden.
		if (getDrawableId(this, ques) != 0) {
			questionImage.setImageResource(getDrawableId(this, ques));
			questionImage.setVisibility(View.VISIBLE);
		} else {
			questionImage.setVisibility(View.GONE);
		}

		// Split the answer into single characters
		String answerString = "answer_".concat(String.valueOf(level));
		// The lookahead splits between every character but not before the first, so "abc" becomes
		// ["a","b","c"] with no empty leading element. One element per character is what
		// sameAnswers compares against the slots.
		answer = (getStringResource(getApplicationContext(), answerString)).split("(?!^)");

		solutionLength = getStringResource(this, "solLength_".concat(String.valueOf(level)));
		String solutionValue = "solution_" + solutionLength;
		// Only the slot group for this answer length is made visible; the right/wrong marks are
		// looked up by the same length suffix.
		findViewById(getResources().getIdentifier(solutionValue, "id", this.getPackageName())).setVisibility(View.VISIBLE);

		String rightIdString = "right_" + solutionLength;
		rightImage = findViewById(getResources().getIdentifier(rightIdString, "id", this.getPackageName()));
		String wrongIdString = "wrong_" + solutionLength;
		wrongImage = findViewById(getResources().getIdentifier(wrongIdString, "id", this.getPackageName()));

		// Wires exactly ten option views, option1 to option10.
		for (int i = 0; i < 10; i++) {
			int j = i + 1;
			String optionString = "option" + Integer.toString(j);
			final TextView optionValue = findViewById(getResources().getIdentifier(optionString, "id", this.getPackageName()));

			optionValue.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Each option tap walks the slots in order. For every slot reached, it
					// reinstalls the slot's clear listener (unless the slot carries a hint tag),
					// and it puts the tapped letter into the first empty slot.
					for (int r = 0; r < Integer.parseInt(solutionLength); r++) {

						int solCount = r + 1;
						String answerId = "sol_opt_" + solutionLength + Integer.toString(solCount);
						Integer id = getResources().getIdentifier(answerId, "id", getPackageName());
						final TextView solutionValue = findViewById(id);
						// A slot tagged under R.id.hintButton gets no clear listener; the value 1
						// also makes it non-clickable.
						Integer hintButton = (Integer) solutionValue.getTag(R.id.hintButton);
						if (hintButton != null) {
							if (hintButton == 1) {
								solutionValue.setClickable(false);
							}
						} else {

							// setOnClickListener replaces the previous listener, so installing it
							// again on every option tap leaves one listener per slot.
							solutionValue.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									playButtonSound();

									rightImage.setVisibility(View.INVISIBLE);
									wrongImage.setVisibility(View.INVISIBLE);

									// Give the letter back to the option it came from
									Integer possibleTagId = (Integer) solutionValue.getTag(R.id.solution);
									if (possibleTagId != null && !solutionValue.getText().toString().equals("")) {
										TextView previousActiveValue = findViewById(possibleTagId);
										previousActiveValue.setText(solutionValue.getText().toString());
										previousActiveValue.setTextColor(getResources().getColor(R.color.options));
									}

									solutionValue.setText("");
								}
							});
						}


						// Once a letter is placed its option is emptied, so later slots in the
						// same walk fail this test. Each tap therefore fills one slot at most.
						if (solutionValue.getText().toString().isEmpty() && !optionValue.getText().toString().equals("")) {
							playButtonSound();

							String currentValue = optionValue.getText().toString();
							Integer tagId = optionValue.getId();
							solutionValue.setText(currentValue);
							// Storing the option's id lets the letter be returned later and lets
							// onStop save which option filled this slot.
							solutionValue.setTag(R.id.solution, tagId);
							solutionValue.setTextColor(getResources().getColor(R.color.options));
							optionValue.setText("");

							// Reads all slot texts in slot order so they line up index by index
							// with answer.
							String[] enteredLetters = new String[Integer.parseInt(solutionLength)];
							for (int j = 0; j < Integer.parseInt(solutionLength); j++) {
								int solCountOpt = j + 1;
								String answerIdOpt = "sol_opt_" + solutionLength + Integer.toString(solCountOpt);
								Integer idOpt = getResources().getIdentifier(answerIdOpt, "id", getPackageName());
								TextView solutionValueText = findViewById(idOpt);
								enteredLetters[j] = solutionValueText.getText().toString();
							}
							// No answer check happens until every slot holds a letter; the walk
							// stops here while any slot is empty.
							if (hasEmptySlot(enteredLetters)) {
								break;
							} else {
								// Comparison is exact string equality per position, so every slot
								// must match its answer character in order.
								if (sameAnswers(answer, enteredLetters)) {
									rightImage.setVisibility(View.VISIBLE);

									Integer previousScore = score;
									// The reward is 3 points per letter: a 4-letter answer adds
									// 12.
									score = score + (Integer.parseInt(solutionLength) * 3);


									disableOptions();
									playRefreshSound();
									solvedFlag = 1;
									// The 1000 ms animation finishes before the 1200 ms delay
									// below ends, so the score text read there is already the
									// final value.
									animateScore(previousScore, score, scoreView);
									// The no-argument Handler posts to this thread's looper, so
									// finishing happens on the UI thread after the right mark has
									// been visible for a while.
									new android.os.Handler().postDelayed(
											new Runnable() {
												public void run() {
													Intent returnIntent = new Intent(getApplicationContext(), MainActivity.class);
													returnIntent.putExtra("levelId", level).putExtra("scoreVal", scoreView.getText().toString()).putExtra("pageTypeCounter", "p");
													setResult(MainActivity.RESULT_OK, returnIntent);
													finish();
												}
											},
											1200);
								} else {
									// On a wrong full answer the wrong sound is recreated, so it
									// plays from the start each time.
									wrongImage.setVisibility(View.VISIBLE);

									if (volumeVal.equals("1")) {
										if (wrongSound != null) {
											wrongSound.stop();
											wrongSound.reset();
											wrongSound.release();
											wrongSound = null;
										}
										wrongSound = MediaPlayer.create(getApplicationContext(), R.raw.wrong);
										wrongSound.start();
									}

								}
							}
						}

					}

				}
			});


		}

		savedLevelId = prefs.getString("savedInitLevel", "");

		scoreView = findViewById(R.id.score);
		scoreView.setText(newScore);
		// The score must be set before the restore below, because a replay that fills every slot
		// correctly goes through the scoring path and adds to score.
		score = Integer.parseInt(scoreView.getText().toString());


		String savedhintRevealValue = prefs.getString("savedrevealHintCounter", "");
		// A saved hint purchase counts only for the level it was made on.
		if (savedhintRevealValue.isEmpty() || !savedLevelId.equals(level)) {
			hintRevealCounter = 0;
		} else {
			hintRevealCounter = Integer.parseInt(savedhintRevealValue);
		}

		// Restore the letters placed before the activity was stopped
		if (savedLevelId.equals(level)) {
			for (int k = 0; k < Integer.parseInt(solutionLength); k++) {
				String savedSolKey = "savedSolKey" + Integer.toString(k);
				String savedSolValue = prefs.getString(savedSolKey, "");
				if (savedSolValue != null && !savedSolValue.isEmpty()) {
					findViewById(Integer.parseInt(savedSolValue)).performClick();
				}
			}
		}

		// Refresh sends every placed letter back to its option and clears the slot, leaving
		// hint-tagged slots alone. Reveal-answer below clicks it before writing the answer.
		final ImageView refreshButton = findViewById(R.id.refreshButton);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (int m = 0; m < Integer.parseInt(solutionLength); m++) {
					playRefreshSound();

					rightImage.setVisibility(View.INVISIBLE);
					wrongImage.setVisibility(View.INVISIBLE);

					int solCount = m + 1;
					String answerIdn = "sol_opt_" + solutionLength + Integer.toString(solCount);
					Integer idn = getResources().getIdentifier(answerIdn, "id", getPackageName());
					TextView solutionValue = findViewById(idn);

					Integer possibleTagId = (Integer) solutionValue.getTag(R.id.solution);
					Integer hintButton = (Integer) solutionValue.getTag(R.id.hintButton);

					if (hintButton != null) {
						if (hintButton == 1) {
							solutionValue.setClickable(false);
						}
					} else {
						if (possibleTagId != null && !solutionValue.getText().toString().equals("")) {
							TextView previousActiveValue = findViewById(possibleTagId);
							previousActiveValue.setText(solutionValue.getText().toString());
							previousActiveValue.setTextColor(getResources().getColor(R.color.options));
						}

						solutionValue.setText("");
					}
				}


			}
		});

		// Share renders the question view to a PNG in the cache, turns it into a content URI and
		// offers it together with a text message.
		TextView shareButton = findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				View paheliQue = findViewById(R.id.paheliQuestion);

				// Bitmap.createBitmap needs a width and height above zero, so the question view
				// must already be laid out.
				Bitmap bitmap = Bitmap.createBitmap(paheliQue.getWidth(), paheliQue.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);

				// The background is drawn first so the PNG is not transparent where the view
				// itself paints nothing.
				Drawable bgDrawable = paheliQue.getBackground();
				if (bgDrawable != null) {
					bgDrawable.draw(canvas);
				} else {
					canvas.drawColor(getResources().getColor(R.color.answerBackground));
				}
				paheliQue.draw(canvas);


				try {
					File cachePath = new File(getApplicationContext().getCacheDir(), "images");
					cachePath.mkdirs();
					// The same file name is written on every share, so each share replaces the
					// previous image.
					FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}


				File imagePath = new File(getApplicationContext().getCacheDir(), "images");
				File newFile = new File(imagePath, "image.png");
				// This authority must match a FileProvider declared for the app, or getUriForFile
				// throws.
				Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.telvonor.puzzles.fileprovider", newFile);

				String shareMessage = getStringResource(getApplicationContext(), "msg") + "\n" + "https://play.google.com/store/apps/details?id=com.telvonor.puzzles";

				if (contentUri != null) {
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					// The read grant lets the receiving app open the content URI.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.setType("*/*");
					shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
					shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
					try {

						startActivity(Intent.createChooser(shareIntent, "Share via"));

					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getApplicationContext(), "No App Available", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// The popup is inflated again on each hint tap, and it covers the whole window.
		ImageView hintButton = findViewById(R.id.hintButton);
		hintButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				playRefreshSound();
				LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				final View layout = inflater.inflate(R.layout.hint, null);
				hintPopup = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

				ImageView cancelButton = layout.findViewById(R.id.hintCancelButton);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						playButtonSound();
						dismissHintPopup();
					}
				});

				String hintText = "hint_" + level;
				String paheliHint = getStringResource(getApplicationContext(), hintText);

				final RelativeLayout revealHint = layout.findViewById(R.id.revealHint);
				final RelativeLayout onRevealHint = layout.findViewById(R.id.onRevealHint);

				TextView hintTextView = layout.findViewById(R.id.hintText);
				hintTextView.setText(Html.fromHtml(paheliHint));

				// A hint already bought on this level opens straight to the revealed section with
				// no further charge.
				if (hintRevealCounter == 1) {
					revealHint.setVisibility(View.GONE);
					onRevealHint.setVisibility(View.VISIBLE);
				} else {
					// The prices are tested when the popup opens, not when an option is tapped.
					// With score 35, revealing the hint (30) is allowed but revealing the answer
					// (40) shows the low-coins dialog.
					if (score < 30) {
						revealHint.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								playRefreshSound();
								showLessCoinsDialog();
							}
						});
					} else {
						revealHint.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								playRefreshSound();

								Integer previousScore = score;
								score = score - 30;
								animateScore(previousScore, score, scoreView);
								// onStop stores this value so the hint stays revealed if the level
								// is reopened.
								hintRevealCounter = 1;

								revealHint.setVisibility(View.GONE);
								onRevealHint.setVisibility(View.VISIBLE);


							}
						});
					}
				}


				RelativeLayout revealAnswer = layout.findViewById(R.id.revealAnswer);

				if (score < 40) {
					revealAnswer.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							playRefreshSound();
							showLessCoinsDialog();
						}
					});
				} else {
					revealAnswer.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							playRefreshSound();

							Integer previousScore = score;
							score = score - 40;
							animateScore(previousScore, score, scoreView);
							// Clearing first returns placed letters to their options before the
							// answer letters are written into the slots.
							refreshButton.performClick();

							Integer k = 0;
							for (k = 0; k < Integer.parseInt(solutionLength); k++) {
								String answerIdn = "sol_opt_" + solutionLength + Integer.toString(k + 1);
								Integer idn = getResources().getIdentifier(answerIdn, "id", getPackageName());
								TextView showAnswer = findViewById(idn);
								showAnswer.setText(answer[k]);
								showAnswer.setTextColor(getResources().getColor(R.color.options));
								showAnswer.setClickable(false);
							}
							// The loop always leaves k equal to the solution length, so a revealed
							// answer is treated as solved. No points are added, and the activity
							// finishes after 1500 ms.
							if (k.intValue() == Integer.parseInt(solutionLength)) {
								rightImage.setVisibility(View.VISIBLE);

								disableOptions();
								playRefreshSound();
								solvedFlag = 1;
								new android.os.Handler().postDelayed(
										new Runnable() {
											public void run() {
												Intent returnIntent = new Intent(getApplicationContext(), MainActivity.class);
												returnIntent.putExtra("levelId", level).putExtra("scoreVal", scoreView.getText().toString()).putExtra("pageTypeCounter", "p");
												setResult(MainActivity.RESULT_OK, returnIntent);
												finish();
											}
										},
										1500);
							}

							dismissHintPopup();
						}
					});
				}

				// Video reward: with no network a dialog is shown; with a loaded, valid
				// interstitial the ad is shown; otherwise a poor-connection dialog appears.
				RelativeLayout viewVideo = layout.findViewById(R.id.viewVideo);
				viewVideo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						if (!isNetworkAvailable()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(paheli.this);
							String noInternet = getStringResource(getApplicationContext(), "noInternet");
							builder.setMessage(noInternet);
							String thik = getStringResource(getApplicationContext(), "thik");
							builder.setPositiveButton(thik, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									playButtonSound();
								}
							});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();
							// The font is set after show(), because the dialog's message and
							// button views are only built once it is shown.
							Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Lohit-Devanagari.ttf");
							TextView text = alertDialog.findViewById(android.R.id.message);
							text.setTypeface(face);
							Button button = alertDialog.findViewById(android.R.id.button1);
							button.setTypeface(face);
							// Returning here skips dismissHintPopup, so the hint popup stays open
							// under the dialog; the other two branches close it.
							return;
						} else if (isAdReady()) {
							interstitialAd.show();
							interstitialAd.setAdListener(new InterstitialAdListener() {
								@Override
								public void onInterstitialDismissed(Ad ad) {
									interstitialAd.loadAd();
									Integer previousScore = score;
									score = score + 50;
									animateScore(previousScore, score, scoreView);
								}

								@Override
								public void onError(Ad ad, AdError adError) {

								}

								@Override
								public void onAdLoaded(Ad ad) {

								}

								@Override
								public void onAdClicked(Ad ad) {

								}

								@Override
								public void onLoggingImpression(Ad ad) {

								}

								@Override
								public void onInterstitialDisplayed(Ad ad) {

								}
							});
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(paheli.this);
							String poorInternet = getStringResource(getApplicationContext(), "poorInternet");
							builder.setMessage(poorInternet);
							String thik = getStringResource(getApplicationContext(), "thik");
							builder.setPositiveButton(thik, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									playButtonSound();
								}
							});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();
							Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Lohit-Devanagari.ttf");
							TextView text = alertDialog.findViewById(android.R.id.message);
							text.setTypeface(face);
							Button button = alertDialog.findViewById(android.R.id.button1);
							button.setTypeface(face);
						}

						dismissHintPopup();
					}
				});


				RelativeLayout rateEarn = layout.findViewById(R.id.rateEarn);

				rateEarn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						if (!isNetworkAvailable()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(paheli.this);
							String noInternet = getStringResource(getApplicationContext(), "noInternet");
							builder.setMessage(noInternet);
							String thik = getStringResource(getApplicationContext(), "thik");
							builder.setPositiveButton(thik, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									playButtonSound();
								}
							});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();
							Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Lohit-Devanagari.ttf");
							TextView text = alertDialog.findViewById(android.R.id.message);
							text.setTypeface(face);
							Button button = alertDialog.findViewById(android.R.id.button1);
							button.setTypeface(face);
						} else {
							// The market scheme opens the store app. If nothing handles it, the
							// web store address is used instead.
							try {
								startActivity(marketIntent("market://details"));
							} catch (ActivityNotFoundException e) {
								startActivity(marketIntent("https://play.google.com/store/apps/details"));
							}

							// The 100-point reward is given as soon as the store is opened. The
							// flag reaches storage only in onStop.
							rateAppFlag = "1";
							Integer previousScore = score;
							score = score + 100;
							animateScore(previousScore, score, scoreView);

						}

						dismissHintPopup();

					}
				});

				// Visibility follows the stored value rather than rateAppFlag, so a rating made in
				// this session hides the option only after onStop has saved it.
				String rateApp = prefs.getString("savedRateAppCounter", "");
				if (rateApp.equals("1")) {
					rateAppFlag = "1";
					rateEarn.setVisibility(View.GONE);
				}


				// The popup is anchored through the hint button's window at offset 0,0.
				hintPopup.showAtLocation(hintButton, Gravity.NO_GRAVITY, 0, 0);
			}
		});

	}

	/**
	 * Returns 0 when the package has no drawable by that name.
	 */
	public static Integer getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * getIdentifier gives 0 for an unknown name, and getString(0) throws
	 * Resources.NotFoundException, so every name passed in must exist as a string resource.
	 */
	public static String getStringResource(Context context, String name) {
		int resourceId = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return context.getResources().getString(resourceId);
	}

	/**
	 * True only when both arrays have the same length and every position holds an equal string.
	 */
	public static boolean sameAnswers(String[] a, String[] b) {
		if (a.length != b.length) {
			return false;
		}

		for (int j = 0; j < a.length; j++) {
			if (!a[j].equals(b[j])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True as soon as one element is the empty string. An empty array gives false.
	 */
	public static boolean hasEmptySlot(String[] a) {
		for (String value : a) {
			if (value.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Locks refresh, hint and every slot, so nothing can change the solved board while the delayed
	 * return is pending.
	 */
	public final void disableOptions() {
		ImageView refreshButton = findViewById(R.id.refreshButton);
		refreshButton.setClickable(false);
		ImageView hintButton = findViewById(R.id.hintButton);
		hintButton.setClickable(false);
		for (int m = 0; m < Integer.parseInt(solutionLength); m++) {
			int solCount = m + 1;
			String answerIdn = "sol_opt_" + solutionLength + Integer.toString(solCount);
			Integer idn = getResources().getIdentifier(answerIdn, "id", getPackageName());
			findViewById(idn).setClickable(false);
		}
	}

	/**
	 * Saves the level id, the hint state, the rate flag and which option filled each slot. commit
	 * writes synchronously, so the values are in storage before the activity is gone.
	 */
	@Override
	public void onStop() {
		super.onStop();

		prefsEditor.putString("savedInitLevel", levelId);
		prefsEditor.putString("savedrevealHintCounter", Integer.toString(hintRevealCounter));
		prefsEditor.putString("savedRateAppCounter", rateAppFlag);


		// Remember which option each solution slot was filled from
		for (int l = 0; l < Integer.parseInt(solutionLength); l++) {

			int solCount = l + 1;
			String answerIdn = "sol_opt_" + solutionLength + Integer.toString(solCount);
			Integer idn = getResources().getIdentifier(answerIdn, "id", getPackageName());
			TextView solutionValue = findViewById(idn);

			Integer possibleTagId = (Integer) solutionValue.getTag(R.id.solution);
			if (possibleTagId != null && !solutionValue.getText().toString().equals("")) {
				String savedAns = "savedSolKey" + Integer.toString(l);
				prefsEditor.putString(savedAns, Integer.toString(possibleTagId));
			} else {
				String savedAns = "savedSolKey" + Integer.toString(l);
				prefsEditor.putString(savedAns, "");
			}
		}
		prefsEditor.commit();
	}

	/**
	 * Counts the view's text through every integer between the two values over one second. 20 to
	 * 32 shows 20, 21 and so on up to 32. The displayed text is what gets sent back to
	 * MainActivity.
	 */
	public final void animateScore(final int initialScore, final int finalScore, final TextView scoreView) {
		final ValueAnimator valueAnimator = ValueAnimator.ofInt(initialScore, finalScore);
		valueAnimator.setDuration(1000);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scoreView.setText(animation.getAnimatedValue().toString());
			}
		});
		valueAnimator.start();
	}

	/**
	 * With an ad ready, back shows the ad and navigation waits for its dismissal. Otherwise an
	 * unsolved level returns to MainActivity at once, carrying the displayed score. A solved level
	 * ignores back, because its delayed runnable finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (isAdReady()) {
			interstitialAd.show();
			interstitialAd.setAdListener(new InterstitialAdListener() {
				@Override
				public void onInterstitialDismissed(Ad ad) {
					interstitialAd.loadAd();
					if (solvedFlag == 0) {
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						intent.putExtra("levelId", levelId).putExtra("scoreVal", scoreView.getText().toString());
						// CLEAR_TOP reuses the MainActivity already in the back stack and removes
						// activities above it.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						paheli.super.onBackPressed();
					}
				}

				@Override
				public void onError(Ad ad, AdError adError) {

				}

				@Override
				public void onAdLoaded(Ad ad) {

				}

				@Override
				public void onAdClicked(Ad ad) {

				}

				@Override
				public void onLoggingImpression(Ad ad) {

				}

				@Override
				public void onInterstitialDisplayed(Ad ad) {

				}
			});
		} else {
			if (solvedFlag == 0) {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.putExtra("levelId", levelId).putExtra("scoreVal", scoreView.getText().toString());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				super.onBackPressed();

			}
		}
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public final boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * The players are released when the activity leaves the foreground. The play helpers recreate
	 * them on the next sound.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (buttonSound != null) {
			Log.d("mydebug", "options not null on pause");
			buttonSound.stop();
			buttonSound.reset();
			buttonSound.release();
			buttonSound = null;
		}
		if (refreshSound != null) {
			refreshSound.stop();
			refreshSound.reset();
			refreshSound.release();
			refreshSound = null;
		}
		if (wrongSound != null) {
			wrongSound.stop();
			wrongSound.reset();
			wrongSound.release();
			wrongSound = null;
		}
	}

	@Override
	public void onDestroy() {
		// The ads are destroyed before the super call, and the popup is dismissed so it does not
		// outlive the activity.
		if (bannerAd != null) {
			bannerAd.destroy();
		}
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		super.onDestroy();
		dismissHintPopup();
	}

	/**
	 * Releases and recreates the player on every call, so rapid taps restart the sound from the
	 * beginning. Nothing plays unless volumeVal is "1".
	 */
	public final void playButtonSound() {
		if (volumeVal.equals("1")) {
			if (buttonSound != null) {
				buttonSound.stop();
				buttonSound.reset();
				buttonSound.release();
				buttonSound = null;
			}
			buttonSound = MediaPlayer.create(getApplicationContext(), R.raw.button);
			buttonSound.start();
		}
	}

	public final void playRefreshSound() {
		if (volumeVal.equals("1")) {
			if (refreshSound != null) {
				refreshSound.stop();
				refreshSound.reset();
				refreshSound.release();
				refreshSound = null;
			}
			refreshSound = MediaPlayer.create(getApplicationContext(), R.raw.refresh);
			refreshSound.start();
		}
	}

	/**
	 * Offered when the score is below a price. "Yes" runs the same network, ad and 50-point reward
	 * flow as the video option, and "no" only plays the button sound.
	 */
	public final void showLessCoinsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		String lessSikke = getStringResource(getApplicationContext(), "lessSikke");
		builder.setMessage(Html.fromHtml(lessSikke));
		String yes = getStringResource(getApplicationContext(), "yes");
		builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				playButtonSound();
				if (!isNetworkAvailable()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(paheli.this);
					String noInternet = getStringResource(getApplicationContext(), "noInternet");
					builder.setMessage(noInternet);
					String thik = getStringResource(getApplicationContext(), "thik");
					builder.setPositiveButton(thik, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							playButtonSound();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Lohit-Devanagari.ttf");
					TextView text = alertDialog.findViewById(android.R.id.message);
					text.setTypeface(face);
					Button button = alertDialog.findViewById(android.R.id.button1);
					button.setTypeface(face);
					// As in the video option, the no-network branch returns before the hint popup
					// is closed.
					return;
				} else if (isAdReady()) {
					interstitialAd.show();
					interstitialAd.setAdListener(new InterstitialAdListener() {
						@Override
						public void onInterstitialDismissed(Ad ad) {
							interstitialAd.loadAd();
							Integer previousScore = score;
							score = score + 50;
							animateScore(previousScore, score, scoreView);
						}

						@Override
						public void onError(Ad ad, AdError adError) {

						}

						@Override
						public void onAdLoaded(Ad ad) {

						}

						@Override
						public void onAdClicked(Ad ad) {

						}

						@Override
						public void onLoggingImpression(Ad ad) {

						}

						@Override
						public void onInterstitialDisplayed(Ad ad) {

						}
					});
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(paheli.this);
					String poorInternet = getStringResource(getApplicationContext(), "poorInternet");
					builder.setMessage(poorInternet);
					String thik = getStringResource(getApplicationContext(), "thik");
					builder.setPositiveButton(thik, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							playButtonSound();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Lohit-Devanagari.ttf");
					TextView text = alertDialog.findViewById(android.R.id.message);
					text.setTypeface(face);
					Button button = alertDialog.findViewById(android.R.id.button1);
					button.setTypeface(face);
				}

				dismissHintPopup();
			}
		});
		String no = getStringResource(getApplicationContext(), "no");
		builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				playButtonSound();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Lohit-Devanagari.ttf");
		TextView text = alertDialog.findViewById(android.R.id.message);
		text.setTypeface(face);
		Button button = alertDialog.findViewById(android.R.id.button1);
		button.setTypeface(face);
	}

	/**
	 * Builds <url>?id=<package name>. NO_HISTORY keeps the store out of this app's back stack, and
	 * NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own.
	 */
	final Intent marketIntent(String url) {
		int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
		intent.addFlags(flags);
		return intent;
	}

	/**
	 * Can be called when no popup is open, which lets onDestroy and every option path call it
	 * unconditionally.
	 */
	public final void dismissHintPopup() {
		if (hintPopup != null) {
			hintPopup.dismiss();
			hintPopup = null;
		}
	}

	/**
	 * Ready means the interstitial exists, has finished loading and has not been invalidated.
	 */
	private boolean isAdReady() {
		if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
			return false;
		} else {
			return !interstitialAd.isAdInvalidated();
		}
	}
}
