/*
 * window.cqm.<service>.<action>(args, success, fail): one function per action that the app's
 * plug-ins (res/xml/config.xml) answer, each a cordova.exec call.
 */
(function () {
    var services = {
        context: ['CQMContext', ['getInfo', 'getThumbnailImage', 'getBackgroundImage', 'getSocialSharingImage',
            'getEntity', 'getChildren', 'getNextPage', 'getContentLocation', 'getEntitlementInfo',
            'getEntityStatus', 'saveEntity', 'archiveEntity', 'getSavedEntities']],
        user: ['CQMUser', ['getUserInfo', 'watchUserInfo', 'launchSignInUX', 'signOut', 'refreshSignIn',
            'setAuthToken']],
        entitlement: ['CQMEntitlement', ['getOffers', 'purchaseOffer', 'restorePurchases',
            'getSubscriptionInfo']],
        application: ['CQMApplication', ['getApplicationInfo', 'watchApplicationInfo']],
        device: ['CQMDevice', ['getDeviceInfo']]
    };

    function action(service, name) {
        return function (args, success, fail) {
            window.cordova.exec(success, fail, service, name, args || []);
        };
    }

    var cqm = window.cqm || {};
    for (var key in services) {
        var service = services[key][0];
        var actions = services[key][1];
        cqm[key] = {};
        for (var i = 0; i < actions.length; i++) {
            cqm[key][actions[i]] = action(service, actions[i]);
        }
    }
    window.cqm = cqm;
})();
