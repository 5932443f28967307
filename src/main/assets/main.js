window.game = true;
