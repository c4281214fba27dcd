package stubs.apiserver;

final class BlogApi implements ApiServer.Handler {
    private final Store s;

    BlogApi(Store s) {
        this.s = s;
    }

    @Override
    public ApiServer.Res handle(ApiServer.Req r) {
        return null;
    }
}
