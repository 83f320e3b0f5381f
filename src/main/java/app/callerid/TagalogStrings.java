/*
 * Fills in the inherited string fields of Localization.StringSet with Tagalog text, all inside the
 * constructor, and adds no methods. A new instance carries every assigned text right away. Any
 * inherited field not assigned here keeps whatever value StringSet gives it. The protected
 * constructor limits creation to the package and to subclasses.
 */
package app.callerid;

public final class TagalogStrings extends Localization.StringSet
{
	/**
	 * Assigns each field exactly once, in a fixed order; the order has no effect, because no
	 * assignment reads another field.
	 */
	protected TagalogStrings()
	{
		// The three greetings cover morning, afternoon and evening; picking one by time of day is
		// left to the caller.
		goodMorning = "Magandang umaga";
		goodAfternoon = "Magandang hapon";
		goodEvening = "Magandang gabi";
		call = "Tumawag";
		sendQuickReply = "Magpadala ng mabilisang tugon, pumili sa mga pagpipilian";
		addCallerToContacts = "Idagdag ang tumatawag sa iyong mga contact";
		sendText = "I-text";
		changeSettings = "Magbago ng mga setting";
		// Keeps the tokens XX:XX and YY:YY verbatim inside the translated sentence. Any code that
		// fills in the times by text replacement depends on that exact spelling.
		sunriseSunset = "Ngayong araw, sisikat ang araw nang XX:XX at lulubog nang YY:YY";
		summary = "Buod";
		lastCall = "Huling tawag";
		tapToCallNumber = "I-tap para tawagan ang numerong ito";
		tapToSeeMap = "I-tap para makita ang mapa";
		tapToSendEmail = "I-tap para magpadala ng email";
		tapToSeeMore = "I-tap para makakita pa";
		tapToReturnToCall = "I-tap para bumalik sa tawag";
		editContact = "I-edit ang contact";
		otherBusinesses = "Iba pang negosyo";
		
		// The ## token stays untranslated in the middle of the sentence, where an error code can
		// be put in its place.
		errorTryAgain = "Error: ## - subukan muli.";
		// These call and minute counters keep the xxx token for the contact and end with a colon
		// and a trailing space. A number appended directly after them therefore stays separated
		// from the text.
		callsToday = "Bilang ng mga tawag kay xxx ngayong araw: ";
		callsThisWeek = "Bilang ng mga tawag kay xxx sa linggong ito: ";
		callsThisMonth = "Bilang ng mga tawag kay xxx sa buwang ito: ";
		minutesToday = "Mga minutong itinawag kay xxx ngayong araw: ";
		minutesThisWeek = "Mga minutong itinawag kay xxx sa linggong ito: ";
		minutesThisMonth = "Mga minutong itinawag kay xxx sa buwang ito: ";
		minutesTotal = "Mga minutong itinawag kay xxx sa kabuuan: ";
		
		// Short weather adjectives; weatherUnknown is the one text for a condition that has no
		// other word.
		weatherClear = "Maaliwalas";
		weatherCloudy = "Maulap";
		weatherFoggy = "Mahamog";
		weatherSmoky = "Mausok";
		weatherIcy = "Mayelo";
		weatherRainy = "Maulan";
		weatherSnowy = "Ma-snow";
		weatherStormy = "Binabagyo";
		weatherWindy = "Mahangin";
		weatherUnknown = "Hindi alam";
		
		// Onboarding texts, each a title, a description and a permission question for contacts,
		// calls and location.
		swipeToStart = "I-swipe para magsimula kaagad!";
		beMoreInformed = "Maging mas may kaalaman";
		contactsInfoDescription = "Madaling makita ang impormasyon sa mga tawag sa iyong mga contact. At saka, tingnan ang mga istatistika at marami pa.";
		contactsPermissionQuestion = "Maaari ba naming ma-access ang iyong mga contact?";
		continueLabel = "Magpatuloy";
		whoIsCalling = "Sino ang tumatawag?";
		whoIsCallingDescription = "Makakuha kaagad ng mga libreng impormasyon sa kung sino ang tumatawag sa iyo  – at saka kung ang tumatawag ay hindi iyong contact.";
		callsPermissionQuestion = "Maaari ba naming pamahalaan ang mga tawag?";
		whoIsNearby = "Sino ang nasa lugar?";
		whoIsNearbyDescription = "Tingnan ang real-time kung nasa malapit ang iyong mga contact.";
		locationPermissionQuestion = "Maaari ba naming makita ang iyong lokasyon?";
		
		newCallerIdFeature = "Bagong Feature ng Caller ID";
		tryCallerId = "Subukan ang Caller ID";
		noThanks = "Hindi, salamat";
		// %s is a java.util.Formatter specifier, so String.format with one argument fills it. A
		// literal percent sign here would need to be written as %%.
		newFeatureAllows = "Pinapayagan ng bagong feature ang %s para kilalanin ang mga tawag para sa iyo";
		appWillIdentifyCalls = "Kikilalanin ng %s ang mga tawag para sa iyo";
		allow = "Pinapayagan";
		decline = "Tanggihan";
		spamCaller = "Spam na tumatawag";
		searchResult = "Resulta sa paghahanap";
		unknownContact = "Hindi kilalang contact";
		writeEmail = "Sumulat ng email";
		setReminder = "I-set ang paalala";
		removeAds = "Tanggalin ang mga patalastas";
		contactViaWhatsapp = "Makipag-ugnayan gamit ang Whatsapp";
		contactViaSkype = "Makipag-ugnayan gamit ang Skype";
		searchOnGoogle = "Maghanap sa Google";
		
		warnYourFriends = "Balaan ang iyong mga kaibigan";
		alternatives = "Mga Alternatibo";
		details = "Mga Detalye";
		sponsored = "May Sponsor";
		install = "I-install";
		endCall = "TAPUSIN ANG TAWAG";
		identifyContact = "Makilala ang contact";
		enterName = "Ilagay ang pangalan";
		cancel = "Kanselahin";
		reminder = "Paalala";
		// The ### token stays after the verb so a number can take its place.
		callBackNumber = "Tawagan muli ###";
		
		avoidSpamCalls = "Iwasan ang mga Spam na Tawag";
		// The blank line made by the two \n splits the warning from the download line. The text
		// ends with a colon and a space, so whatever is appended follows on the same line.
		spamWarningMessage = "Kumusta, gusto ko lang ipaalam sa iyo na nakakatanggap ako ng spam na tawag mula sa numerong ito: ### \n\nKung gusto mong makatanggap ng mga alerto sa spam, i-download ang app na ito ng may caller ID: ";
		// A single \n puts the download line under the sharing sentence, and the text again ends
		// in a colon for an appended value.
		shareContactMessage = "Kumusta, gusto kong ibahagi ang contact na ito sa iyo. I-click ang attachment para i-save ang contact. \nI-download ang CIA para makilala ang mga hindi kilalang numero:";
		
		suggestedContact = "Iminumungkahing contact";
		undo = "I-undo";
		numberBlocked = "Naka-block ang numero";
		numberUnblocked = "Naka-unblock ang numero";
		reminderSet = "Naka-set ang paalala";
		chooseTime = "Pumili ng oras";
		// The durations keep Arabic digits, so they read the same as the numbers used elsewhere in
		// the app.
		fiveMinutes = "5 minuto";
		thirtyMinutes = "30 minuto";
		oneHour = "1 oras";
		customTime = "Custom na oras";
		cantTalkCallLater = "Hindi makakausap ngayon, tatawagan kita mamaya";
		cantTalkTextMe = "Hindi makakausap ngayon, i-text mo ako";
		
		// Uses the single ellipsis character, not three dots; the same holds for pleaseWait below.
		onMyWay = "Paparating na ako…";
		customMessage = "Custom na mensahe";
		sms = "SMS";
		
		drag = "I-drag";
		dismiss = "I-dismiss";
		readMore = "Basahin pa";
		
		confirmBlockContact = "Sigurado ka bang gusto mong i-block ang contact na ito?";
		
		noResultsPoorCoverage = "Walang mga resulta dahil sa mahinang coverage ng network.";
		
		privateNumber = "Pribadong numero...";
		searching = "Naghahanap...";
		callCompleted = "Nakumpleto ang tawag";
		noAnswer = "Walang sagot";
		other = "Iba pa";
		callAgain = "Tumawag muli";
		callNow = "Tumawag ngayon!";
		
		save = "I-save";
		// ##1 is a numbered token, distinct from the plain ## and ### tokens above, so the time
		// can go after the colon.
		missedCallAt = "Hindi nasagot na tawag noong: ##1";
		contactSaved = "Na-save ang contact";
		newContact = "Bagong Contact";
		
		send = "Ipadala";
		foundIn = "Nakita sa";
		foundInContacts = "Nakita sa mga contact";
		writeReviewOptional = "Magsulat ng review (opsyonal)";
		writeReview = "Magsulat ng review";
		ratingSent = "Ipinadala ang rating";
		rateThisCompany = "I-rate ang kumpanyang ito";
		
		// Lowercase, unlike callerIdSettings, so it can sit inside a sentence.
		settingsLowercase = "mga setting";
		callerIdSettings = "Mga setting ng Caller ID";
		missedCall = "Hindi nasagot na tawag";
		missedCallDescription = "Caller ID pagkatapos nang hindi nasagot na tawag na may maraming opyson para pamahalaan ang impormasyon ng contact.";
		completedCall = "Nakumpleto ang tawag";
		completedCallDescription = "Caller ID pagkatapos makumpleto ang tawag na may maraming opsyon para pamahalaan ang impormasyon ng contact.";
		noAnswerTitle = "Walang sagot";
		noAnswerDescription = "Caller ID pagkatapos na hindi nasagot na tawag na may maraming ospyon para pamahalaan ang impormasyon ng contact.";
		realTimeCallerId = "Real-time na caller ID";
		realTimeCallerIdDescription = "Kilalanin ang mga tumatawag - kahit ang mga wala sa iyong listahan ng contact.";
		extras = "Mga Dagdag";
		showCallerIdForContacts = "Ipakita ang caller ID para sa mga contact na nasa phonebook";
		realTimeCallerIdPlacement = "Paglalagay ng real-time na caller ID";
		placement = "Paglalagay";
		placementTop = "Itaas";
		placementMiddle = "Gitna";
		placementBottom = "Ibaba";
		about = "Tungkol dito";
		readTermsAndPrivacy = "Basahin ang mga Tuntunin sa Paggamit at Pagkapribado";
		version = "Bersyon";
		currentScreen = "Kasalukuyang screen";
		changesTakeEffect = "Magkakaroon ng bisa ang mga pagbabago sa loob ng ilang minuto";
		pleaseNote = "Mangyaring tandaan";
		// Spells out the rule that the real-time screen needs at least one other caller ID screen
		// enabled. enableAnotherScreen repeats that rule.
		realTimeRequiresOtherScreen = "Ang Real-time na caller ID ay maaari lamang maging aktibo sa hindi bababa sa isang iba pang naka-activate na tampok na caller ID.";
		unknownCaller = "Hindi kilalang tumatawag";
		unknownCallerDescription = "Caller ID pagkatapos ng tawag mula sa numero na wala sa iyong listahan ng contact na may maraming opsyon para pamahalaan ang impormasyon ng contact.";
		reportIssue = "Iulat ang Isyu";
		freeCallerId = "Libreng Caller ID";
		// Starts mid-sentence with the lowercase verb "ay", so it reads correctly only after a
		// name is placed in front of it. Its \n\n breaks split it into paragraphs.
		freeCallerIdIntro = "ay mayroon na ngayong libreng caller ID. Kikilalanin nito ang mga tumatawag para sa iyo - kahit ang mga wala sa iyong listahan ng contact. Lalabas ang Caller ID bilang pop-up pagkatapos ng mga tawag at ganap mo itong maaayos ayon sa iyong mga kagustuhan.\n\nPaganahin/huwag paganahin ang caller ID sa anumang oras sa mga setting.\n\nBasahin ang mga Tuntunin sa Paggamit at Pagkapribado";
		// Both welcome texts carry one %s each, filled by String.format.
		welcomeTo = "Welcome sa %s";
		welcomeDescription = "Kinikilala ng %s ang mga tumatawag para sa iyo - kahit ang mga wala sa iyong listahan ng contact. Lumalabas ang Caller ID bilang pop-up sa panahon ng pagtawag at pagkatapos tumawag.\n\nMababago mo ang mga screen ng Caller ID sa iyong mga kagustuhan sa mga setting.\n\nSa pamamagitan ng paggamit ng serbisyong ito, sumasang-ayon ka sa EULA at Patakaran sa Pagkapribado.\n\nMag-enjoy!";
		settingsLabel = "setting";
		// Like freeCallerIdIntro, it opens mid-sentence and needs a name placed before it.
		freeCallerIdEulaIntro = "ay mayroon na ngayong libreng caller ID. Kikilalanin nito ang mga tumatawag para sa iyo - kahit ang mga wala sa iyong listahan ng contact. Lalabas ang Caller ID bilang pop-up pagkatapos ng mga tawag at ganap mo itong maaayos ayon sa iyong mga kagustuhan.\n\nSa paggamit ng serbisyong ito, sumasang-ayon ka sa EULA at Patakaran sa Pagkapribado (kasama ang impormasyon tungkol sa cookies).\n\nKung hindi ka sumasang-ayon, paki-disable ang Caller ID sa mga setting.";
		goToApp = "Pumunta sa app";
		
		block = "I-block";
		// The map and like labels are all caps, as endCall and saveUppercase are.
		mapLabel = "MAPA";
		likeLabel = "PAGGUSTO";
		unknownContactLabel = "Hindi kilalang contact";
		
		editPhoneNumberInfo = "I-edit ang impormasyon para sa numero ng telepono:";
		
		helpOthersIdentify = "Tulungan ang iba pa na makilala ang numerong ito";
		yesIWantToHelp = "Sige - Gusto kong tumulong!";
		thanksForHelping = "Salamat sa pagtulong!";
		businessNumber = "Numero ng negosyo";
		category = "Kategorya";
		businessName = "Pangalan ng negosyo";
		saveUppercase = "I-SAVE";
		firstName = "Pangalan";
		lastName = "Apelyido";
		address = "Address";
		zipCode = "Zip code";
		city = "Lungsod";
		// Shown when required form fields are left empty; the form fields themselves are named
		// just above.
		fillRequiredFields = "Mangyaring punan ang lahat ng field na kailangang sagutan.";
		dontShowAgainForNumber = "Huwag ipakitang muli ang screen na ito para sa numerong ito";
		overlayPermission = "Pahintulot para sa Overlay";
		overlayPermissionDescription = "Para magamit ang libreng caller ID na feature, kailangan naming humingi ng pahintulot para sa overlay. Pagkatapos ma-enable ang pahintulot, pindutin lang ang bumalik";
		okay = "Okay";
		permissionsExplained = "Ipinaliwanag ang mga pahintulot";
		permissionsRequired = "Para magamit ang lahat ng feature ng app kailangan ang mga sumusunod na pahintulot:";
		changesSaved = "Na-save ang mga pagbabago";
		useLocationForSearch = "Gamitin ang iyong lokasyon para pahusayin ang mga resulta ng paghahanap";
		permissionsNeededQuestion = "Upang i-enable ang mga ginagawa ng Caller ID kailangang ibigay ang lahat ng pahintulot. Gusto mo bang baguhin ang mga setting ng pahintulot?";
		enableAnotherScreen = "Mangyaring i-enable ang kahit man lamang isa pang screen ng Caller ID upang magamit ang feature na ito";
		dontAskAgain = "Huwag nang tanungin muli";
		
		callBlocking = "Pag-block ng Tawag";
		manageBlockedCalls = "Pamahalaan ang mga naka-block na tawag";
		// manageNumbersThat and blockedForYou are the two halves of one sentence and read
		// correctly only when joined in this order.
		manageNumbersThat = "Pamahalaan ang mga numero na";
		blockedForYou = "ibina-block para sa iyo";
		// The same sentence as the pair above, but whole, with %s where the app name is formatted
		// in.
		manageNumbersBlockedBy = "I-manage ang mga numero na bina-block ng %s para sa iyo";
		blockedNumbers = "Mga naka-block na numero";
		callLog = "Log sa pagtawag";
		chooseCountry = "Pumili ng bansa";
		whatToBlock = "Ano ang iba-block";
		howToBlock = "Paano iba-block";
		myBlockedNumbers = "Mga naka-block kong numero";
		hiddenNumbers = "Mga nakatagong numero";
		internationalNumbers = "Mga international na numero";
		addManually = "Idagdag nang manu-mano";
		// The hidden and international descriptions explain the two blocking choices named just
		// above them.
		hiddenNumbersDescription = "Mga tumatawag na ipinapakita ang kanilang mga numero bilang hindi alam";
		internationalNumbersDescription = "Mga tumatawag na may prefix ng bansa na iba mula sa iyong sariling numero";
		myList = "Listahan ko";
		
		myContacts = "Mga contact ko";
		blockPrefix = "I-block ang prefix";
		// Ends with a colon, so the prefix entered afterwards reads as its completion.
		blockNumbersStartingWith = "I-block ang mga numero na nagsisimula sa:";
		enterPrefix = "Ilagay ang prefix";
		filterCountryOrNumber = "I-filter ang bansa o numero";
		
		blockNumber = "I-block ang numero";
		enterNumber = "Ilagay ang numero";
		searchByCountry = "Maghanap ayon sa bansa";
		pleaseWait = "Pakihintay…";
		blockCallsFromContacts = "I-block ang mga tawag mula sa mga contact";
		prefix = "Prefix";
		manual = "Manu-manol";
		// Kept as the loan word "Contact", matching how the other texts here use it.
		contact = "Contact";
	}
}
