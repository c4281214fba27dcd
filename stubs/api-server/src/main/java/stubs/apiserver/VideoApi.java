package stubs.apiserver;

final class VideoApi implements ApiServer.Handler {
    private final Store s;

    VideoApi(Store s) {
        this.s = s;
    }

    @Override
    public ApiServer.Res handle(ApiServer.Req r) {
        return null;
    }
}
