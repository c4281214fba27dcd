package stubs.apiserver;

final class TalkApi implements ApiServer.Handler {
    private final Store s;

    TalkApi(Store s) {
        this.s = s;
    }

    @Override
    public ApiServer.Res handle(ApiServer.Req r) {
        return null;
    }
}
