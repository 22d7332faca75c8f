// Part of the stand-in for the app's REST backend: the list of endpoint groups (one line per group).
package stand_in;

/** Each group registers its routes on the backend; a new group adds one line here. */
final class Groups {
    private Groups() {
    }

    static void register(Backend b) {
        AccountRoutes.register(b);
        UserRoutes.register(b);
        MediaRoutes.register(b);
        ChallengeRoutes.register(b);
        ChallengeTeamRoutes.register(b);
        VoteRoutes.register(b);
        LeaderboardRoutes.register(b);
        FanRoutes.register(b);
        NotificationRoutes.register(b);
        BannerRoutes.register(b);
        PathRoutes.register(b);
        UploadRoutes.register(b);
        QuizRoutes.register(b);
        HighlightRoutes.register(b);
        FeedRoutes.register(b);
        CountryRoutes.register(b);
        RegisterRoutes.register(b);
        ProfileRoutes.register(b);
        CoachRoutes.register(b);
        KidRoutes.register(b);
        SponsorRoutes.register(b);
        OrganizationRoutes.register(b);
        InvitationRoutes.register(b);
        AcademyRoutes.register(b);
        StoreRoutes.register(b);
        TeamRoutes.register(b);
    }
}
